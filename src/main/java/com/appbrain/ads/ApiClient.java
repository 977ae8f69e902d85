package com.appbrain.ads;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParseException;
import com.appbrain.message.MessageParser;
import com.appbrain.network.ApiConnection;
import com.appbrain.proto.ads.BannerRequest;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ads.OfferList;
import com.appbrain.proto.api.ServerResponse;
import com.appbrain.protocol.EventProtos;
import com.appbrain.rpc.model.RpcMessage;

/**
 * Connects to the api server.
 */
public final class ApiClient extends ApiConnection {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static ApiClient instance = null;
	private final RequestFactory merger = new BuilderMerger();

	/**
	 * There can only ever be one instance of the api client.
	 * @return Singleton.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	@Override
	protected final RpcMessage.Request createRequest(GeneratedMessage message, String url) {
		return merger.buildRequest(message, url);
	}

	/**
	 * Tries to fetch the ad info for the given parameters.
	 */
	public final ServerResponse fetchAdInfo(ImpressionRequest request)
			throws MessageParseException {
		// The path string selects the server endpoint; a null send result gives null rather than
		// an exception.
		return (ServerResponse) request(request, "ai", ServerResponse.parser());
	}

	/**
	 * Sends the given event.
	 */
	public final ServerResponse fetchEvent(EventProtos.AppEvent event)
			throws MessageParseException {
		return (ServerResponse) request(event, "ev",
				ServerResponse.parser());
	}

	/**
	 * Fetches banner data for the given request.
	 */
	public final OfferList fetchBannerData(BannerRequest request)
			throws MessageParseException {
		return (OfferList) request(request, "ba",
				OfferList.parser());
	}

	/**
	 * Returns null when nothing was received; only a parse failure throws.
	 */
	private Object request(GeneratedMessage request, String path,
						   MessageParser parser) throws MessageParseException {
		byte[] data;
		if ((data = send(request, path)) == null) {
			return null;
		}
		return parser.parse(data);
	}

	private ApiClient() {
		super(Endpoints.AD_SERVER);
	}
}
