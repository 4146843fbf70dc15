/*
 * Turns the server's JSON replies into XML so that the XML handlers can build the Fido models from
 * them. Seven of the parse methods pass the JSON through toTxnXml, which writes one TXN_XML
 * element, and hand the resulting UTF-8 stream to the matching handler's parseXMLData.
 * parserBlackListJson instead writes a Devices document of its own for ParseBlackListDataHandler.
 * Every call builds its handler and serializer afresh, so no state is shared, and JSON or XML
 * errors reach the caller as exceptions.
 */
package com.ralritia.biometrics.core.business.parser;

import android.util.Xml;

import com.ralritia.biometrics.core.business.model.FidoAuthenticateModel;
import com.ralritia.biometrics.core.business.model.FidoAuthenticatorStatusModel;
import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.business.model.FidoDeactivateModel;
import com.ralritia.biometrics.core.business.model.FidoEnrollModel;
import com.ralritia.biometrics.core.business.model.FidoReAuthenticationModel;
import com.ralritia.biometrics.core.business.model.FidoRegistrationModel;
import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.core.business.parser.impl.ParseBlackListDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoAuthenticateDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoAuthenticatorStatusDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoDeactivateDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoEnrollDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoReAuthenticationDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoRegistratorDataHandler;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoValidateAuthDataHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Replies in JSON (DataType.JSON) carry the names of the TXN_XML replies: one flat object whose keys
 * are the TXN_XML attributes and elements, "Server" holding the server data, and for the blacklist
 * {"Devices":[{"Model":"SM-G950F","OSVersion":"9"}]}. Each is read by the reply's XML handler.
 */
public class JsonDataParser {

    /**
     * The seven toTxnXml-based methods differ only in their handler; for a reply {"ErrCode":"0"}
     * the handler reads <TXN_XML ErrCode="0"><ErrCode>0</ErrCode></TXN_XML>.
     */
    public static FidoAuthenticateModel parserAuthenticateJson(String json) throws Exception {
        return new ParseFidoAuthenticateDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoAuthenticatorStatusModel parserAuthenticatorStatusJson(String json) throws Exception {
        return new ParseFidoAuthenticatorStatusDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoDeactivateModel parserDeleteByDeviceJson(String json) throws Exception {
        return new ParseFidoDeactivateDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoEnrollModel parserEnrollJson(String json) throws Exception {
        return new ParseFidoEnrollDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoReAuthenticationModel parserReAuthenticationJson(String json) throws Exception {
        return new ParseFidoReAuthenticationDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoRegistrationModel parserRegistrationJson(String json) throws Exception {
        return new ParseFidoRegistratorDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoValidateAuthModel parserValidateAuthJson(String json) throws Exception {
        return new ParseFidoValidateAuthDataHandler().parseXMLData(toTxnXml(json));
    }

    public static FidoBlackListModel parserBlackListJson(String json) throws Exception {
        // getJSONArray throws a JSONException when "Devices" is missing or is not an array, so
        // such a reply fails here rather than yielding an empty list.
        JSONArray devices = new JSONObject(json).getJSONArray("Devices");
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        xml.startTag(null, "Devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            // The OSVersion attribute has to be written before the model text, because the
            // serializer accepts attributes only straight after startTag.
            xml.startTag(null, "Device").startTag(null, "Model");
            if (device.has("OSVersion")) {
                xml.attribute(null, "OSVersion", device.getString("OSVersion"));
            }
            // optString gives an empty string for a missing Model, so every device still yields a
            // Model element; {"Model":"m","OSVersion":"9"} becomes <Device><Model
            // OSVersion="9">m</Model></Device>.
            xml.text(device.optString("Model")).endTag(null, "Model").endTag(null, "Device");
        }
        // endDocument closes any open tags and flushes into the StringWriter; since startDocument
        // is never called, no XML declaration is written.
        xml.endTag(null, "Devices").endDocument();
        return new ParseBlackListDataHandler().parseXMLData(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Each value becomes both a TXN_XML attribute and a child element, so a handler finds it where
     * it looks; null values are left out.
     */
    private static InputStream toTxnXml(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        xml.startTag(null, "TXN_XML");
        // All attributes go out in a first pass because the serializer rejects attributes once an
        // element's content has begun; the second pass below then adds the child elements.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Missing and JSON-null values are skipped, and "Server" stays out of the attributes
            // since it only appears as its own element; getString writes numbers and booleans as
            // text, so 0 becomes "0".
            if (!object.isNull(key) && !"Server".equals(key)) {
                xml.attribute(null, key, object.getString(key));
            }
        }
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (object.isNull(key)) {
                continue;
            }
            // "Server" becomes an empty element that carries the value in its Data attribute, as
            // <Server Data="…"/>, not as element text.
            if ("Server".equals(key)) {
                xml.startTag(null, "Server").attribute(null, "Data", object.getString(key)).endTag(null, "Server");
            } else {
                xml.startTag(null, key).text(object.getString(key)).endTag(null, key);
            }
        }
        xml.endTag(null, "TXN_XML").endDocument();
        return new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
