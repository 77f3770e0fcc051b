// Stand-in for the platform's output-template manager (com.pelmevel.ycp.core); written from how YPM calls it.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Default templates are classpath resources: /template/api/<apiName>.xml and /template/ue/<userExitKey>.xml
 * (e.g. /template/ue/ypm.ue.getItemPrice.class.xml). Each call parses a fresh copy, since callers edit templates.
 */
public class YCPTemplateManager {
	private static final YCPTemplateManager instance = new YCPTemplateManager();
	private static final String ENTITY_TEMPLATE = "YCPTemplateManager.entityTemplate.";

	public static YCPTemplateManager getInstance() {
		return instance;
	}

	public YFCDocument getAPITemplate(YFSContext ctx, String apiName, YFCDocument inDoc, Map params) {
		return load("/template/api/" + apiName + ".xml");
	}

	public YFCDocument getUserExitTemplate(YFSContext ctx, String userExitKey) {
		return load("/template/ue/" + userExitKey + ".xml");
	}

	/** Registers the template of apiName on ctx for the entity API entityApi (used by YCPEntityApi.invoke); returns its root. */
	public YFCElement setEntityTemplate(YFSContext ctx, String apiName, YFCDocument inDoc, String entityApi) {
		YFCDocument doc = getAPITemplate(ctx, apiName, inDoc, null);
		YFCElement root = doc == null ? null : doc.getDocumentElement();
		ctx.setAttribute(ENTITY_TEMPLATE + entityApi, root);
		return root;
	}

	static YFCElement getEntityTemplate(YFSContext ctx, String entityApi) {
		return (YFCElement) ctx.getAttribute(ENTITY_TEMPLATE + entityApi);
	}

	/** An event's template: a root without attributes, i.e. all attributes of the entity plus the Operation. */
	public YFCDocument getEventTemplate(YFSContext ctx, String transactionId, String eventName, Map params) {
		return YFCDocument.createDocument(transactionId);
	}

	private static YFCDocument load(String resource) {
		try (InputStream in = YCPTemplateManager.class.getResourceAsStream(resource)) {
			return in == null ? null : YFCDocument.parse(in);
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}
}
