// Stand-in for the platform's generated entity class of table YFS_ITEM; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ItemBase;

public class YFS_Item extends YFS_ItemBase {
}
