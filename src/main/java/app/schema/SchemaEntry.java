/*
 * Encoder and CompositeEncoder that also exposes its JsonCodec through getEntry.
 */
package app.schema;

import app.encoding.CompositeEncoder;
import app.encoding.Encoder;

public interface SchemaEntry extends Encoder, CompositeEncoder {
    JsonCodec getEntry();
}
