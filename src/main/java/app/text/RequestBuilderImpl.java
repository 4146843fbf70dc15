package app.text;

import io.ktor.http.Parameters;
import io.ktor.http.ParametersImpl;

public final class RequestBuilderImpl extends io.ktor.util.StringValuesBuilderImpl implements RequestBuilder {
    public RequestBuilderImpl(int capacity) {
        super(true, capacity);
    }

    @Override
    public Parameters build() {
        // Wraps the result of getValues() in a new ParametersImpl on each call.
        return new ParametersImpl(getValues());
    }
}
