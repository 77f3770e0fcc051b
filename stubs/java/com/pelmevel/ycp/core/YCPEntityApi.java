// Stand-in for the platform's entity-API dispatcher (com.pelmevel.ycp.core); written from how YPM calls it.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApi;
import com.pelmevel.yfc.util.YFCException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YCPEntityApi {
	private static final YCPEntityApi instance = new YCPEntityApi();
	private static final Map<String, YFCEntityApi> apis = new ConcurrentHashMap<>();

	public static YCPEntityApi getInstance() {
		return instance;
	}

	/** Registers entity APIs by entity XML name (e.g. "PricelistHeader"). */
	public static void addEntityApis(Map<String, YFCEntityApi> map) {
		apis.putAll(map);
	}

	/**
	 * Runs "<verb><XMLName>" (verb manage, get or list) on the registered entity. The template is the given one, else
	 * the one setEntityTemplate registered on ctx for apiName, else null (all attributes). get returns null when the
	 * record does not exist.
	 */
	public YFCDocument invoke(YFSContext ctx, String apiName, YFCDocument inDoc, YFCElement template) {
		if (template == null) template = YCPTemplateManager.getEntityTemplate(ctx, apiName);
		YFCElement input = inDoc.getDocumentElement();
		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getLocale());
		YFCElement out;
		if (apiName.startsWith("manage")) out = api(apiName, "manage").manage(ctx, input, template, outDoc);
		else if (apiName.startsWith("get")) out = api(apiName, "get").get(ctx, input, template, outDoc);
		else if (apiName.startsWith("list")) out = api(apiName, "list").list(ctx, input, template, outDoc);
		else throw unknown(apiName);
		if (out == null) return null;
		if (out == outDoc.getDocumentElement()) return outDoc;
		YFCDocument doc = YFCDocument.createDocument(inDoc.getLocale());
		doc.appendChild(doc.importNode(out, true));
		return doc;
	}

	private static YFCEntityApi api(String apiName, String verb) {
		YFCEntityApi api = apis.get(apiName.substring(verb.length()));
		if (api == null) throw unknown(apiName);
		return api;
	}

	private static YFCException unknown(String apiName) {
		YFCException e = new YFCException("YCP0001");
		e.setAttribute("ApiName", apiName);
		return e;
	}
}
