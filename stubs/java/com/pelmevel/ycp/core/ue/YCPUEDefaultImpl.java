// Stand-in for the platform's user-exit wrapper base (com.pelmevel.ycp.core.ue); written from how YPMUserExitProxy uses it.
package com.pelmevel.ycp.core.ue;

import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public class YCPUEDefaultImpl {
	protected Object actualInstance;
	protected boolean useFlow = false;
	protected boolean handleException = false;

	public YCPUEDefaultImpl() {
	}

	public void setActualInstance(Object actualInstance) {
		this.actualInstance = actualInstance;
	}

	/** No per-call environment state is kept by this stand-in. */
	protected Object preserveStatePreUE(YFSEnvironment env, String userExitName) {
		return null;
	}

	protected void restoreStatePostUE(YFSEnvironment env, Object state) {
	}

	/** User exits are not limited in number of invocations here. */
	protected void handleLimitedInvocation(YFSEnvironment env, String userExitName) {
	}

	/** No lock is taken around a user exit here. */
	protected void releaseLock(YFSEnvironment env) {
	}

	protected String getString(String name, String[] types, Object[] args) {
		StringBuilder sb = new StringBuilder(name).append('(').append(String.join(", ", types)).append(") with ");
		for (int i = 0; i < args.length; i++)
			sb.append(i == 0 ? "" : ", ").append(args[i] instanceof Document ? getString((Document) args[i]) : String.valueOf(args[i]));
		return sb.toString();
	}

	protected String getString(Document doc) {
		return YFCLogUtil.toString(doc);
	}

	/** Service flows are not available in this stand-in (useFlow stays false). */
	protected Document invokeFlow(YFSEnvironment env, Document input) throws YFSUserExitException {
		throw new YFSUserExitException("No service flow is configured for " + actualInstance);
	}

	protected YFSUserExitException getUserExitException(Exception e) {
		return e instanceof YFSUserExitException ? (YFSUserExitException) e : new YFSUserExitException(e.getMessage(), e);
	}
}
