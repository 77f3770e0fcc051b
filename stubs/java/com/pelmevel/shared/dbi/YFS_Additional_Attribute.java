// Stand-in for the platform's generated entity class of table YFS_ADDITIONAL_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeBase;

public class YFS_Additional_Attribute extends YFS_Additional_AttributeBase {
}
