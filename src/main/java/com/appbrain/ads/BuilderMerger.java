/*
 * Supplies RequestFactory's merge step by copying a ClientInfo onto the request builder it
 * receives. The two constructors pass straight through to RequestFactory, one of them with a
 * locale list.
 */
package com.appbrain.ads;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.proto.ads.BannerRequest;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.common.ClientInfo;
import com.appbrain.protocol.EventProtos;

import java.util.List;

/**
 * Adds the client info to request builders.
 */
public final class BuilderMerger extends RequestFactory {
	/**
	 * Dummy constructor since we have other constructors.
	 */
	public BuilderMerger() {
		super();
	}

	public BuilderMerger(List locales) {
		super(locales);
	}

	@Override
	public final void mergeBuilder(GeneratedMessage.Builder builder, ClientInfo clientInfo) {
		// Only impression, app event and banner builders are handled; any new request type needs
		// its own branch here.
		if (builder instanceof ImpressionRequest.Builder) {
			((ImpressionRequest.Builder) builder).setClientInfo(clientInfo);
		} else if (builder instanceof EventProtos.AppEvent.Builder) {
			((EventProtos.AppEvent.Builder) builder).setClientInfo(clientInfo);
		} else if (builder instanceof BannerRequest.Builder) {
			((BannerRequest.Builder) builder).setClientInfo(clientInfo);
		} else {
			// Any other builder type fails at once instead of going out without client info.
			throw new IllegalArgumentException("Unknown builder type.");
		}
	}
}
