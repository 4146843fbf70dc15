package app.text;

import io.ktor.http.Parameters;

/**
 * Represents a value/resource that has parameters which are accessible via {@link #getParameters()}.
 */
public interface ParametersProvider {
    /**
     * Implementations supply their parameters; this interface adds no other contract.
     */
    Parameters getParameters();
}
