/*
 * Decoder and CompositeDecoder that also exposes its JsonCodec config and its SchemaStatus.
 */
package app.schema;

import app.encoding.CompositeDecoder;
import app.encoding.Decoder;

public interface SchemaNode extends Decoder, CompositeDecoder  {
    JsonCodec getConfig();

    SchemaStatus getStatus();
}
