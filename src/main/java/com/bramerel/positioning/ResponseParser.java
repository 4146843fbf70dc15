/*
 * Handles the result of a connector request for one request and one connector type. Both callbacks
 * hand their work to the owning ConnectorLoader's execute. A successful body is read as a JSON
 * array of connector objects. Only if every element parses is the id-keyed map stored in the
 * loader's cache and pushed to subscribers; otherwise listeners get DATA_PARSE_ERROR. The response
 * body is closed whether parsing succeeds or throws.
 */
package com.bramerel.positioning;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class ResponseParser extends ApiCallback {

	@Override
	public final void onRequestSuccess(Response response) {
		ConnectorLoader activeController = owner;
		// Request and floor are captured from this parser's fields.
		activeController.execute(() -> ResponseParser.parseResponse(response, request, floor, activeController));
	}

	@Override
	public final void onRequestError(ErrorKind errorType, String message) {
		ConnectorLoader activeController = owner;
		activeController.execute(() -> ResponseParser.notifyError(floor, message, activeController, errorType));
	}

	/**
	 * Only the error kind reaches listeners.
	 */
	public static final Unit notifyError(ConnectorType floor, String message, ConnectorLoader activeController, ErrorKind errorType) {
		Objects.toString(floor);
		ConnectorLoader.notifyListeners(activeController, errorType);
		return Unit.INSTANCE;
	}

	public static final Unit parseResponse(Response response, NamedToggle request, ConnectorType floor, ConnectorLoader activeController) {
		// Closed through closeFinally on every exit, including when a throwable is rethrown.
		Closeable closeable = (Closeable)response.body();

		Unit result;
		try {
			ResponseBody body = (ResponseBody)closeable;
			// A null body counts as a parse error, not a request error.
			if (body == null) {
				String message = activeController.emptyResponseMessage;
				ConnectorLoader.notifyListeners(activeController, ErrorKind.DATA_PARSE_ERROR);
			} else {
				try {
					Gson gson = new Gson();
					HashMap connectorCache = new HashMap();
					String responseBody = body.string();
					request.getLabel();
					Objects.toString(floor);
					// Gson yields null for an empty body, which takes the error branch below.
					// Malformed JSON throws and is caught further down.
					JsonArray connectorList = gson.fromJson(responseBody, JsonArray.class);
					boolean allValid = false;
					if (connectorList != null) {
						Iterator items = connectorList.iterator();
						allValid = true;

						while (items.hasNext()) {
							JsonElement item = (JsonElement)items.next();
							// A non-object element throws ClassCastException here, which the catch
							// treats as a parse error.
							JsonObject itemJson = (JsonObject)item;
							Connector connector = PositioningHelpers.parseConnector(floor, itemJson);
							if (connector != null) {
								// Keyed by connector id, so a repeated id keeps the last one
								// parsed.
								connectorCache.put(connector.id, connector);
							} else {
								// Parsing continues so every element is tried, but one failure
								// blocks caching of the whole response.
								allValid = false;
							}
						}

						if (!allValid) {
							ConnectorLoader.notifyListeners(activeController, ErrorKind.DATA_PARSE_ERROR);
						}
					} else {
						Objects.toString(floor);
						ConnectorLoader.notifyListeners(activeController, ErrorKind.DATA_PARSE_ERROR);
					}

					// An empty array leaves allValid true, so an empty map is cached and
					// published.
					if (allValid) {
						activeController.cache.putRouteMap(request, floor, connectorCache);

						for (Object listener : activeController.eventListeners) {
							MapLoadListener feature = (MapLoadListener)listener;
							CollectionsKt.toSet(connectorCache.values());
							// Each loader listener must be a BarrierTileManager, and its own
							// subscribers receive the full map.
							Iterator subscribers = ((BarrierTileManager)feature).eventListeners.iterator();
							while (subscribers.hasNext()) {
								((MapListener)subscribers.next()).onDataChanged(connectorCache);
							}
						}

						// Runs after the cache holds the new map for this request.
						activeController.publishCachedFeatures(request);
					}
				} catch (Exception e) {
					ExceptionsKt.stackTraceToString(e);
					ConnectorLoader.notifyListeners(activeController, ErrorKind.DATA_PARSE_ERROR);
				}
			}

			result = Unit.INSTANCE;
		} catch (Throwable t) {
			CloseableKt.closeFinally(closeable, t);
			throw t;
		}

		CloseableKt.closeFinally(closeable, (Throwable)null);
		return result;
	}

	public final ConnectorLoader owner;
	public final NamedToggle request;
	public final ConnectorType floor;

	public ResponseParser(ConnectorLoader owner, NamedToggle request, ConnectorType floor, String label) {
		super(label);
		this.owner = owner;
		this.request = request;
		this.floor = floor;
	}
}
