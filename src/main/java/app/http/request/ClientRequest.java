package app.http.request;

import app.text.HeadersOwner;
import app.text.HttpMethod;

import io.ktor.client.call.HttpClientCall;
import io.ktor.http.Url;
import io.ktor.http.content.OutgoingContent;
import io.ktor.util.Attributes;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

/**
 * A request carries headers and is also a coroutine scope, so work launched from it runs in the
 * request's context.
 */
public interface ClientRequest extends HeadersOwner, CoroutineScope {
    // Default coroutine context of a request: the one of its call.
    abstract class RequestContexts {
        /**
         * Backs the default coroutine context: a request reuses its call's context rather than
         * owning a separate one.
         */
        public static CoroutineContext coroutineContextOf(ClientRequest request) {
            return request.getCall().getCoroutineContext();
        }
    }

    /**
     * Returns the {@link HttpClientCall} that produced the request.
     */
    HttpClientCall getCall();

    /**
     * Returns the {@link Attributes} associated with this request.
     */
    Attributes getAttributes();

    /**
     * Returns the {@link OutgoingContent} that is going to be sent to the call.
     */
    OutgoingContent getContent();

    // from CoroutineScope
    @Override
    CoroutineContext getCoroutineContext();

    /**
     * Returns the {@link HttpMethod} for the request.
     */
    HttpMethod getMethod();

    /**
     * Returns the {@link Url} for the request.
     */
    Url getUrl();

}
