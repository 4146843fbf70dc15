package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.DIConfig

// 常量获取封装
const val JS_INVOKE_FUNCTION_PARAM = "param"
const val JS_OBJECT = "supGeolocation"

/**
 * 生成动态参数列表。
 *
 * @param params 参数列表。
 * @return 格式化后的参数字符串。
 */
private fun appendJsParameters(params: List<String>): String {
    // Joins with commas and no spaces, e.g. ["a", "b"] gives "a,b"; an empty list gives "", so the
    // JS function takes no parameters.
    return buildString {
        params.forEachIndexed { index, param ->
            append(param)
            if (index != params.lastIndex) append(",")
        }
    }
}

fun formInjectConfigJsCode(diConfig: DIConfig): String {
    return ""
}

/**
 * 格式化 iOS JS 监听器代码。
 *
 * @param method JS 方法名。
 * @param params 动态参数列表。
 * @return 格式化后的 JS 代码。
 */
fun formatIosJsListener(method: String, vararg params: String): String {
    return """
        window.AppEvents.on(
          '$method',
          (${appendJsParameters(params.toList())}) => {
          window.webkit.messageHandlers.${PLATFORM_JS_PREFIX}.postMessage({ method: '$method'${appendIosNativeParameters(params.toList())}
            });
        });
    """.trimIndent()
}

/**
 * 格式化动态参数列表，用于 iOS 原生代码。
 *
 * @param params 参数列表。
 * @return 格式化后的参数字符串。
 */
private fun appendIosNativeParameters(params: List<String>): String {
    // Each parameter becomes a property of the same name, e.g. ["lat"] gives ", lat: lat".
    return buildString {
        params.forEachIndexed { index, param ->
            append(", ")
            append(param)
            append(": ")
            append(param)
        }
    }
}

/**
 * 格式化 Android JS 监听器代码。
 *
 * @param method JS 方法名。
 * @param params 动态参数列表。
 * @return 格式化后的 JS 代码。
 */
fun formatAndroidJsListener(method: String, vararg params: String): String {
    // Arguments are forwarded in order to the bridge method named after the event, so the bridge
    // needs a method with that name that takes that many arguments.
    return """
        window.AppEvents.on(
            '$method',
            function(${appendJsParameters(params.toList())}) {
                $PLATFORM_JS_PREFIX.$method(${appendJsParameters(params.toList())});
            }
        )
    """.trimIndent()
}

fun formatCallJsMethod(tag: String = PLATFORM_JS_PREFIX, method: String, params: String): String {
    return "$tag.$method($params)"
}

/**
 * 根据参数数量生成参数字符串。
 *
 * @param count 参数数量。
 * @return 格式化后的参数字符串。
 */
fun formParamsByCount(count: Int): String {
    // Numbering starts at 1, e.g. count 3 gives "param1,param2,param3"; a count of zero or less
    // gives "".
    return buildString {
        for (i in 0 until count) {
            append(JS_INVOKE_FUNCTION_PARAM + (i + 1))
            if (i != count - 1)
                append(",")
        }
    }
}
