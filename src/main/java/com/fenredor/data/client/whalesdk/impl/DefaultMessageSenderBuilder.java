/*
 * Builds the outbound message pipeline as a chain of senders, each wrapping the next, and keeps
 * the two database stores it opens so destory can close them. The sender it returns is an
 * AttachCommonAttributesSender wrapping an AsyncMessageSender, then the FilterMessageSender, a
 * BatchMessageSender, a ResendableMessageSender, an EncryptHttpMessageSender, a
 * SignHttpMessageSender and finally the SimpleHttpMessageSender. The resendable sender's error and
 * recovery listener sends its reports into the outermost sender, so those reports take the same
 * path as ordinary messages.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.message.IResendableMessageSenderEventListener;
import com.fenredor.data.client.message.sender.AsyncMessageSender;
import com.fenredor.data.client.message.sender.BatchMessageSender;
import com.fenredor.data.client.message.sender.EncryptHttpMessageSender;
import com.fenredor.data.client.message.sender.ResendableMessageSender;
import com.fenredor.data.client.message.sender.SignHttpMessageSender;
import com.fenredor.data.client.message.sender.SimpleHttpMessageSender;
import com.fenredor.data.client.message.store.DBMessageStore;
import com.fenredor.data.client.message.store.ResendMessageStore;
import com.fenredor.data.client.message.store.SendMessageStore;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.data.client.whalesdk.IMessageSenderBuilder;

public class DefaultMessageSenderBuilder implements IMessageSenderBuilder {
	private static final String WHALESDK_MESSAGE_DB_NAME = "whalesdk_message_db";

	private static final Logger logger = new Logger(DefaultMessageSenderBuilder.class.getName());

	private Context context = null;
	private Heartbeat heartbeat = null;
	private WhaleSDK whaleSDK = null;

	private DBMessageStore resendableDbMessageStore = null;
	private DBMessageStore batchSendDbMessageStore = null;

	public DefaultMessageSenderBuilder(Context context, Heartbeat heartbeat, WhaleSDK whaleSDK) {
		this.context = context;
		this.heartbeat = heartbeat;
		this.whaleSDK = whaleSDK;
	}

	@Override
	public IMessageSender build() {

		// The target URL is the configured data URL with the batch-push path and appId query
		// appended; String.valueOf turns a null base into the text "null" rather than throwing.
		String dataUrl = new StringBuilder(String.valueOf(WhaleSDKConfig.getXGDataUrl())).append("/bisdk/batchpush?appId=")
				.append(WhaleSDKConfig.getXGAppId()).toString();

		// The sign layer and the encrypt layer are both given this same derived key.
		String key = getKey();

		SimpleHttpMessageSender baseSender = new SimpleHttpMessageSender();
		SignHttpMessageSender signSender = new SignHttpMessageSender(baseSender, key);
		signSender.setSign(true);

		EncryptHttpMessageSender encryptSender = new EncryptHttpMessageSender(signSender, dataUrl, key);
		encryptSender.setEncrypt(true);

		// Both stores open the same database name. They are held in fields so destory can close
		// them, which means destory only has an effect after build has run.
		this.resendableDbMessageStore = new ResendMessageStore(this.context, WHALESDK_MESSAGE_DB_NAME);
		ResendableMessageSender resendableSender = new ResendableMessageSender(encryptSender,
				this.resendableDbMessageStore);

		this.batchSendDbMessageStore = new SendMessageStore(this.context, WHALESDK_MESSAGE_DB_NAME);
		BatchMessageSender cachingBatchSender = new BatchMessageSender(resendableSender, this.batchSendDbMessageStore);
		BatchMessageBuilder batchMessageBuilder = new BatchMessageBuilder(this.context, this.whaleSDK);
		cachingBatchSender.setBatchMessageBuilder(batchMessageBuilder);

		FilterMessageSender filterMessageSender = new FilterMessageSender(this.context, cachingBatchSender,
				WhaleSDKConfig.getStrategyServerUrl(), WhaleSDKConfig.getXGAppId());

		AsyncMessageSender asyncSender = new AsyncMessageSender(filterMessageSender);
		AttachCommonAttributesSender attachXGAttrSender = new AttachCommonAttributesSender(asyncSender,
				this.heartbeat, this.whaleSDK);

		// The listener is created last because it needs the outermost sender, which exists only
		// once the whole chain is built.
		IResendableMessageSenderEventListener resendableSenderListener = new ResendableMessageSenderEventListener(
				attachXGAttrSender);
		resendableSender.setEventListener(resendableSenderListener);

		return attachXGAttrSender;
	}

	private String getKey() {
		String appId = WhaleSDKConfig.getXGAppId();
		// The key is the lowercased MD5Util.md5 digest of the appId followed by a fixed salt; a
		// null appId becomes the text "null" first.
		return MD5Util.md5(new StringBuilder(String.valueOf(appId)).append("YOUR_KEY_SALT").toString()).toLowerCase();
	}

	@Override
	public void destory() {
		// Both closes share one try, so an exception from the first close skips the second; it is
		// logged, not rethrown.
		try {
			if (this.resendableDbMessageStore != null) {
				this.resendableDbMessageStore.close();
			}
			if (this.batchSendDbMessageStore != null) {
				this.batchSendDbMessageStore.close();
			}
		} catch (Exception e) {
			logger.e("error when WhaleSDKForRoles.destory()", e);
		}
	}
}
