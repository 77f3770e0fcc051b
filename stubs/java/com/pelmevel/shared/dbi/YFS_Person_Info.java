// Stand-in for the platform's generated entity class of table YFS_PERSON_INFO; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoBase;

public class YFS_Person_Info extends YFS_Person_InfoBase {
}
