package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Category_Item_Vw;
import com.pelmevel.yfc.dblayer.YFCEntity;
import java.util.List;

public abstract class YPM_Item_VwBase extends YFCEntity {
	public YPM_Item_VwDBHome getDBHomeInstance() { return YPM_Item_VwDBHome.getInstance(); }
	public List<YPM_Category_Item_Vw> getCategoryItemList() { return getChildList("CategoryItemList", getCategoryItemListWhereClause()); }
	protected String getCategoryItemListWhereClause() { return getChildListWhereClause("CategoryItemList"); }
}
