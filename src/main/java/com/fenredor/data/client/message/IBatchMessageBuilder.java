package com.fenredor.data.client.message;

import java.util.Collection;

/**
 * Joins the stored messages of one batch into the body that is sent.
 */
public interface IBatchMessageBuilder {
	String buildBatchMessage(Collection<String> messages);
}
