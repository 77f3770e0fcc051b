/*
 * Abstract subclass of YPM_Mass_AuditBase; it declares no members beyond those it inherits.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Mass_AuditBase;

public abstract class YPM_Mass_Audit extends YPM_Mass_AuditBase {
}
