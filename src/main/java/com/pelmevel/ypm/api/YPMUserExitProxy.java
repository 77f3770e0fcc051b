/*
 * Wraps eight pricing and coupon user exits in one fixed sequence, passing each call either to a
 * configured flow or to a Java implementation object. Each method snapshots environment state,
 * runs the limited-invocation check, registers the exit in the log registry, and starts a timer.
 * It then calls the target and logs input and output when verbose logging is on. Exceptions are
 * converted or rethrown according to the inherited handleException flag. A finally block releases
 * the lock, restores the snapshot, and records timing statistics typed as AGENT or API. The
 * inherited fields useFlow, actualInstance and handleException select each method's behaviour.
 */
package com.pelmevel.ypm.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.ue.YCPUEDefaultImpl;
import com.pelmevel.yfc.dblayer.YFCDeadLockConfig;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * Each implemented interface is served by one method below, and each method casts actualInstance
 * to its own interface. On the direct path, actualInstance must therefore implement every
 * interface actually called. A mismatch raises ClassCastException inside the inner try, where it
 * is handled like any other runtime failure.
 */
public class YPMUserExitProxy extends YCPUEDefaultImpl
implements
com.pelmevel.ypm.japi.ue.YPMCalculateShippingChargeUE,
com.pelmevel.ypm.japi.ue.YPMGetItemPriceUE,
com.pelmevel.ypm.japi.ue.YPMGetOrderPriceUE,
com.pelmevel.ypm.japi.ue.YPMOverrideGetItemPriceUE,
com.pelmevel.ypm.japi.ue.YPMOverrideGetOrderPriceUE,
com.pelmevel.ypm.japi.ue.YPMPricelistHeaderSelectionUE,
com.pelmevel.ypm.japi.ue.YPMPricelistLineSelectionUE,
com.pelmevel.ypm.japi.ue.YPMValidateCouponUE
{

	/**
	 * One static logging category is shared by all instances and all eight methods; its timers are
	 * keyed by the interface name held in userExitName.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YPMUserExitProxy.class);

	/**
	 * The returned document, including null, comes straight from the flow or implementation;
	 * nothing here inspects or changes it.
	 */
	public org.w3c.dom.Document calculateShippingCharge(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		// userExitName keys the state snapshot, log registry entry, timer and statistics context;
		// ueName, with its "UE:" prefix, only labels the verbose input dump.
		String userExitName = "com.pelmevel.ypm.japi.ue.YPMCalculateShippingChargeUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMCalculateShippingChargeUE";		
		// This runs outside the try, so a failure here skips the finally block entirely; once past
		// it, restoreStatePostUE always receives this snapshot.
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		// Read after state preservation, so the recorded duration excludes that step.
		long startTime = System.currentTimeMillis();
		try {
			try {

				// A throw from this check still passes through the finally block, so statistics
				// are recorded even though the target never ran.
				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				// The guard keeps getString from serializing the environment and input document
				// when verbose logging is off.
				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				// useFlow chooses between invoking a flow with the input document and calling the
				// Java implementation directly; only the direct path touches the rollback flag.
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					out = ((com.pelmevel.ypm.japi.ue.YPMCalculateShippingChargeUE) actualInstance).calculateShippingCharge(env, inputDoc);
					// Unless deadlock retry of custom code is enabled, the context is marked not
					// rollback-safe after the implementation returns normally; a throwing
					// implementation skips this line.
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				// With handleException set, the caught exception is replaced by whatever
				// getUserExitException builds; otherwise it is rethrown unchanged.
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			// endTime is captured first so that lock release, state restore and statistics work
			// are not counted in the duration.
			long endTime = System.currentTimeMillis();
			// Runs on success and failure alike, and before the state snapshot is restored.
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			// Adds the elapsed milliseconds; for example, a start of 1000 and an end of 1250 add
			// 250 to the "Invocations" statistic.
			oCtx.addToStatistic("Invocations", endTime - startTime);
			// Only a current log group exactly equal to "AGENTS" yields AGENT; any other group,
			// including null, yields API, because equals is called on the literal.
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			// Called only after the duration and type have been set on the context.
			oCtx.notifyCollector();

		}

	}

	/**
	 * This is the same wrapper as calculateShippingCharge, delegating to getItemPrice. Any change
	 * to the shared sequence has to be repeated in all eight methods to keep them consistent.
	 */
	public org.w3c.dom.Document getItemPrice(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMGetItemPriceUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMGetItemPriceUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// If actualInstance is null, this direct call throws NullPointerException,
					// which the RuntimeException handler below either converts or rethrows.
					out = ((com.pelmevel.ypm.japi.ue.YPMGetItemPriceUE) actualInstance).getItemPrice(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				// Converting through getUserExitException applies to a failing flow as well as a
				// failing implementation.
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			// Timing covers the limited-invocation check, logging and the target call, whether it
			// returned or threw.
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * Order-price wrapper; its statistics are kept under the YPMGetOrderPriceUE name, separate
	 * from the item-price exit.
	 */
	public org.w3c.dom.Document getOrderPrice(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMGetOrderPriceUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMGetOrderPriceUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// The rollback flag below is set only after this call returns, so an exception
					// leaves the flag as it was.
					out = ((com.pelmevel.ypm.japi.ue.YPMGetOrderPriceUE) actualInstance).getOrderPrice(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			// The context is fetched after releaseLock has run and before the snapshot is
			// restored.
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * Wrapper for the item-price override exit; it has the same flow-or-instance choice and the
	 * same exception handling as getItemPrice, keyed under its own interface name.
	 */
	public org.w3c.dom.Document overrideGetItemPrice(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMOverrideGetItemPriceUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMOverrideGetItemPriceUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// The cast targets YPMOverrideGetItemPriceUE, so an instance that implements
					// only YPMGetItemPriceUE fails here.
					out = ((com.pelmevel.ypm.japi.ue.YPMOverrideGetItemPriceUE) actualInstance).overrideGetItemPrice(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			// Restoring happens even when the inner try threw, so the environment returns to the
			// snapshot taken before the call.
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * Wrapper for the order-price override exit, keyed by YPMOverrideGetOrderPriceUE for state,
	 * logging and statistics.
	 */
	public org.w3c.dom.Document overrideGetOrderPrice(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMOverrideGetOrderPriceUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMOverrideGetOrderPriceUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// Direct path only; when useFlow is true, the flow receives the same
					// environment and input document instead.
					out = ((com.pelmevel.ypm.japi.ue.YPMOverrideGetOrderPriceUE) actualInstance).overrideGetOrderPrice(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * The pricelist-header selection wrapper returns whatever the selection produces, with no
	 * filtering here.
	 */
	public org.w3c.dom.Document selectPricelistHeaderList(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMPricelistHeaderSelectionUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMPricelistHeaderSelectionUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// The method name here differs from the interface's simple name, but the name
					// strings above still follow the interface.
					out = ((com.pelmevel.ypm.japi.ue.YPMPricelistHeaderSelectionUE) actualInstance).selectPricelistHeaderList(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			// The finally block runs for returns and throws alike, so every attempted call is
			// counted once in "Invocations".
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * Pricelist-line selection wrapper, with the same fixed sequence and a separate statistics
	 * key.
	 */
	public org.w3c.dom.Document selectPricelistLine(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMPricelistLineSelectionUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMPricelistLineSelectionUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// A RuntimeException from this call is caught below and wrapped only when
					// handleException is set.
					out = ((com.pelmevel.ypm.japi.ue.YPMPricelistLineSelectionUE) actualInstance).selectPricelistLine(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			// Restored after the lock release and before the log registry entry is removed.
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

	/**
	 * Coupon-validation wrapper; the result document is passed back unchanged after optional
	 * verbose logging.
	 */
	public org.w3c.dom.Document validateCoupon(com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document inputDoc) throws com.pelmevel.yfs.japi.YFSUserExitException {

		String userExitName = "com.pelmevel.ypm.japi.ue.YPMValidateCouponUE";
		String ueName = "UE:com.pelmevel.ypm.japi.ue.YPMValidateCouponUE";		
		java.lang.Object state = preserveStatePreUE(env, userExitName);
		long startTime = System.currentTimeMillis();
		try {
			try {

				handleLimitedInvocation(env, userExitName);
				YFCLogRegistry.add("UE", userExitName);
				cat.beginTimer(userExitName);

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose(getString(ueName, new String[] {"com.pelmevel.yfs.japi.YFSEnvironment", "org.w3c.dom.Document" }, new Object[] {env, inputDoc }));

				org.w3c.dom.Document out = null;
				if (useFlow) {
					out = invokeFlow(env, inputDoc);
				} else {
					// Runs the coupon check directly; with retry of custom code disabled, the
					// context is then marked not rollback-safe.
					out = ((com.pelmevel.ypm.japi.ue.YPMValidateCouponUE) actualInstance).validateCoupon(env, inputDoc);
					if(!YFCDeadLockConfig.isRetryCustomCodeEnabled())
						((YFSContext) env).setRollbackSafe(false);
				}

				if (YFCLogUtil.isVerboseEnabled())
					cat.verbose("Output from UserExit " + userExitName + " is :" + getString(out));

				return out;

			} catch (YFSUserExitException e) {
				// A YFSUserExitException thrown by the validator is either replaced or rethrown
				// here, without being logged first.
				if (handleException)
					throw getUserExitException(e);
				throw e;
			} catch (RuntimeException e) {
				if (handleException)
					throw getUserExitException(e);
				throw e;
			}

		} finally {
			long endTime = System.currentTimeMillis();
			releaseLock(env);
			YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext(userExitName);
			restoreStatePostUE(env, state);
			cat.endTimer(userExitName);
			YFCLogRegistry.remove("UE", userExitName);
			oCtx.addToStatistic("Invocations", endTime - startTime);
			// The statistics type depends on the log group current at finish time, not at start.
			if ("AGENTS".equals(YFCLogRegistry.getCurrentGroup()))
				oCtx.setType("AGENT");
			else
				oCtx.setType("API");
			oCtx.notifyCollector();

		}

	}

}
