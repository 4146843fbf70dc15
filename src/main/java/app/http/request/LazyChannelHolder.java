/*
 * Outgoing content with no body that holds a ByteChannel. createChannel builds the channel on
 * first access of the lazy field, not at construction.
 */
package app.http.request;

import io.ktor.http.content.OutgoingContent;
import io.ktor.utils.io.ByteChannel;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyChannelHolder extends OutgoingContent.NoContent {
    private final Lazy channel = LazyKt.lazy(() -> createChannel());

    private static final ByteChannel createChannel() {
        return new ByteChannel(false, 1, null);
    }
}
