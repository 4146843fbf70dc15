/*
 * Two kinds a service can be: COMPONENT or ORCHESTRATOR.
 */
package com.bramerel.positioning

enum class ServiceType {
    COMPONENT, ORCHESTRATOR
}
