package com.pelmevel.ypm.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a simple class that can be easily extended to provide reverse/
 * forward mapping from XML to DBIs.
 */
public abstract class YPMXMLAwareSupport extends YFCObject
{
    /**
     * A private class which is '1-1' with a publicly bean property.
     */
    static class AttributeData
    {
        /**
         * One entry per registered attribute. attrXMLName is the XML key and attrName the suffix
         * after get or set. writeMethod stays null when no matching setter exists.
         */
        String attrName = null;

        String attrXMLName = null;

        Method writeMethod = null;

        Method readMethod = null;

        Class<?> attributeType = null;
    }

    public static final YFCLogCategory _cat = YFCLogCategory

    .instance(com.pelmevel.ypm.util.YPMXMLAwareSupport.class);

    /**
     * Convertors are cached per concrete class, so getRegisteredXMLAttributeMap is consulted only
     * the first time a class is converted. Later changes to the map it returns have no effect.
     */
    static Map<Class<?>, XMLConvertor> convertorMap = Collections
            .synchronizedMap(new HashMap<>());

    static Map<Class<?>, Map<String, String>> attrNameMap = Collections
            .synchronizedMap(new HashMap<>());

    /**
     * Keys are XML attribute or element names; values are the property names used to build the
     * getter and setter names.
     */
    protected abstract Map<String, String> getRegisteredXMLAttributeMap();

    /**
     * If the Entity column is a FK to another entity object then this method is
     * called. Override it to supply a new object for the given element name.
     *
     * @param sFKNodeName
     * @return the new object, or null
     */
    protected Object getNewObjectForElementName(String sFKNodeName) {
        // Returning null leaves a missing child unset when reading a property, and skips the
        // element when reading a list.
        return null;
    }

    /**
     * If the list of objects needs to be written out to XML by the object
     * itself then override this method and return true if you have taken care
     * of appending the list of objects
     *
     * @param sChildListNodeName
     * @param retVal
     * @param template
     * @return true if you have handled all the list processing else false
     */
    protected boolean appendChildListXMLForListElement
        (String sChildListNodeName
            ,YFCElement retVal
            ,YFCElement template){
        return false;
    }

    /**
     * If the one to one object needs to be converted to XML by the object
     * itself then override this method and return true if you have taken care
     * of writing out the XML for the specified node
     *
     * @param sChildNodeName
     * @param retVal 
     * @param template 
     * @return true if you have handled the processing else false
     */
        
    protected boolean appendChildXMLForElement
        (String sChildNodeName
            ,YFCElement retVal
            ,YFCElement template){
        return false;
    }
    
    /**
     * If the list of objects needs to be read from XML by the object itself
     * then override this method and return true if you have taken care of
     * reading the list of objects
     *
     * @param sChildListNodeName
     * @param listElem
     *            element that corresponds to this list
     * @return true if you have handled all the list processing else false
     */
    protected boolean readChildListXMLForListElement
        (String sChildListNodeName
            ,YFCElement listElem){
        return false;
    }

    /**
     * If the obj read XMl needs to be plugged into entity read XML then
     * override this method and return true if you have taken care of
     * reading the object
     *
     * @param sChildElemName
     * @param childElem
     *            element that corresponds to this object...sChildElemName can be
     *            obtained from childElem.getNodeName() but i have not done it
     *            since i was assuming that one might skip the getNodeName()
     *            call and depend on sChildElemName whcih is also shared across
     *            many childElem in the child list...
     * @return true if you have handled the processing else false
     */
    protected boolean readChildXMLForElement
        (String sChildElemName
            ,YFCElement childElem){
        return false;
    }

    /**
     * Helper class for reading XML like YFCEntity
     *
     *
     */
    static class XMLConvertor
    {
        /**
         * Keyed by XML name. The linked map keeps the iteration order of the registration map, and
         * that is the order in which getXML writes attributes and child elements.
         */
        Map attributeMap = new LinkedHashMap<>();

        Class myClass = null;

        /**
         * Return an instance of XMLConvertor ( you should use produces or
         * singleton pattern to save allocations..
         */
        public XMLConvertor(Class c, Map oAttrMap) {
            try {
                myClass = c;
                
                Iterator iter = oAttrMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> anEntry = 
                            (Map.Entry<String, String>) iter.next();
                    
                    // Method names are built from the property name. An entry mapping "OrderNo" to
                    // "OrderNumber" looks up getOrderNumber() and setOrderNumber(T), where T is
                    // the getter's return type.
                    StringBuffer getMethod = new StringBuffer("get");
                    StringBuffer setMethod = new StringBuffer("set");
                    
                    AttributeData attrData = new AttributeData();
                    
                    attrData.attrXMLName = anEntry.getKey();
                    attrData.attrName = anEntry.getValue();

                    getMethod.append(attrData.attrName);
                    setMethod.append(attrData.attrName);

                    _cat.verbose("Class: "
                            + c
                            + " is registering attribute for XML methods: "
                            + attrData.attrName);

                    // this will throw exception if method
                    // does not exist...
                    attrData.readMethod = c.getMethod
                        (getMethod.toString(), (Class[]) null);
                    // The getter is required. A missing public no-arg getter throws
                    // NoSuchMethodException above, which fails the whole constructor as a
                    // YFCException.
                    attrData.attributeType = attrData.readMethod.getReturnType();

                    // The write methods are optional ...
                    try {
                        // The setter must take exactly the getter's return type. A setter declared
                        // with any other parameter type is not found, and the attribute is then
                        // read-only: setAttributes skips it and no missing child object is created
                        // for it.
                        attrData.writeMethod = c.getMethod
                            (setMethod.toString(), attrData.attributeType);
                    } catch (NoSuchMethodException ex) {
                        _cat.verbose
                            ("Didn't find setter method for attribute "
                                + attrData.attrName);
                    }

                    attributeMap.put(attrData.attrXMLName, attrData);
                }
            } catch (Exception ex) {
                throw new YFCException(ex);
            }
        }

        /**
         * YFCDOmUtils.putXML replacement supposed to work tricks like
         * vBindFromXML found in YFCEntity.java Has exception safe tricks in it
         * also
         */
        public void readXML
            (Object o
                ,YFCElement el){
            try {
                // Plain attributes are applied before child elements, so the child overrides see
                // the parent's attributes already set.
                setAttributes(o, el);
                readRelatedObjectsFromXML(o, el);
            } catch (Exception ex) {
                throw new YFCException(ex);
            }
        }

        /**
         * Set attributes for root XML..
         */
        private void setAttributes
            (Object o
                ,YFCElement el) throws Exception{
            Map<String,String> attrMap = el.getAttributes();
            
            Iterator<String> i = attrMap.keySet().iterator();

            while (i.hasNext()) {
                String sAttrXMLName = i.next();
                
                // XML attributes that are not registered, or that have no setter, are ignored.
                AttributeData pd =
                    (AttributeData) attributeMap.get(sAttrXMLName);
                
                // the attribute name can be different...
                // but it should be there in the registed list..
                if (pd == null || pd.writeMethod == null) {
                    continue;
                }
                
                // access as String
                String propStringValue = el.getAttribute(sAttrXMLName);
                // Primitive types use the element's typed getters directly. The boxed types and
                // dates below turn an empty attribute value into null instead. Any type not listed
                // is skipped without error.
                if (pd.attributeType == String.class) {
                    pd.writeMethod.invoke(o, propStringValue);
                } else if (pd.attributeType == YTimestamp.class) {
                    pd.writeMethod.invoke(o, el.getYTimestampAttribute
                        (sAttrXMLName));
                } else if (pd.attributeType == int.class) {
                    pd.writeMethod.invoke(o, el.getIntAttribute(sAttrXMLName));
                } else if (pd.attributeType == long.class) {
                    pd.writeMethod.invoke(o, el.getLongAttribute
                        (sAttrXMLName));
                } else if (pd.attributeType == boolean.class) {
                    pd.writeMethod.invoke(o, el.getBooleanAttribute
                        (sAttrXMLName));
                } else if (pd.attributeType == double.class) {
                    pd.writeMethod.invoke(o, el.getDoubleAttribute
                        (sAttrXMLName));
                } else if (pd.attributeType == Integer.class) {
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : new Integer(el.getIntAttribute
                                (sAttrXMLName)));
                } else if (pd.attributeType == Long.class) {
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : new Long(el.getLongAttribute
                                (sAttrXMLName)));
                } else if (pd.attributeType == Boolean.class) {
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : new Boolean(el
                                    .getBooleanAttribute(sAttrXMLName)));
                } else if (pd.attributeType == Double.class) {
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : new Double(el
                                    .getDoubleAttribute(sAttrXMLName)));
                } else if (pd.attributeType == YDate.class) {
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : el.getYDateAttribute
                                (sAttrXMLName));
                } else if (pd.attributeType == YFCDate.class) {
                    // YFCDate is built from the raw attribute text rather than from a typed
                    // getter.
                    pd.writeMethod.invoke(o, el.getAttribute(sAttrXMLName)
                            .equals("") ? null : new YFCDate(propStringValue));
                }
            }
        }

        /**
         * Reads the related objects from the XML
         *
         * @param el
         */
        private void readRelatedObjectsFromXML
            (Object o
                ,YFCElement el) throws Exception{
            Iterator<YFCElement> iter = el.getChildren().iterator();
            while (iter.hasNext()) {
                // this will be usually a ORD_LNS list ..
                YFCElement childElem = iter.next();
                // A child element is read only when its node name is a registered XML name.
                String sChildNodeName = childElem.getNodeName();
                AttributeData pd =
                    (AttributeData) attributeMap.get(sChildNodeName);
                if (pd == null || pd.readMethod == null) {
                    continue;
                }
                // The getter is called whether or not a setter exists; an object it returns is
                // filled in place.
                Object anObj = pd.readMethod.invoke(o); 
                        
                // if the object is null ( ie pd.readMethod
                // returns null.. , create it, add to
                // list, and also put.. usually would happen
                // with lists like ORD_LNS nodes or 1-1 relns
                // where parent is YPM object which does not create
                // YNC object...
                boolean bIsNewInstance = false;
                // A missing child object is created only when it can be stored back through a
                // setter. YPMXMLAwareSupport.readXML passes its own instance as o, so the cast
                // holds there.
                if (anObj == null && pd.writeMethod != null) {
                    // Only the YPM classes have to create
                    anObj =
                        ((YPMXMLAwareSupport) o).getNewObjectForElementName
                        (sChildNodeName);
                    bIsNewInstance = true;
                }
                if (anObj == null) {
                    _cat.verbose(" Attribute " + pd.attrName
                            + " is null hence skipping read XML on it");
                    continue;
                }
                // if its a list..
                if (hasListInterface(anObj.getClass())) {
                    // allow the parent object to override the processing
                    // of the list...
                    if (((YPMXMLAwareSupport) o).readChildListXMLForListElement
                        (sChildNodeName, childElem)) {
                        // An override returning true takes over this element entirely, so a
                        // freshly created object is then never passed to the setter.
                        continue;
                    }
                    readListOfObjectsFromXML(o, (List) anObj, childElem, pd);
                } else {
                    if(((YPMXMLAwareSupport) o).readChildXMLForElement
                        (sChildNodeName, childElem)) {
                        continue;
                    }
                    
                    // Entities are filled through their public basicReadXML method and other
                    // YPMXMLAwareSupport objects through readXML; objects of any other type are
                    // left untouched.
                    if(isDBClass(anObj.getClass())){
                        invokeEntityReadXML(anObj, childElem);
                    } else if(YPMXMLAwareSupport.class.isAssignableFrom
                        (anObj.getClass())){
                        ((YPMXMLAwareSupport) anObj)
                        .readXML(childElem);
                    }
                }
                // A new object is stored only after it has been filled from the XML.
                if(bIsNewInstance && pd.writeMethod != null){
                    pd.writeMethod.invoke(o, anObj);
                }
            }
        }

        private void readListOfObjectsFromXML
            (Object obj
                ,List oldList,
                YFCElement listElem
                ,AttributeData pd) throws Exception
        {
            Iterator<YFCElement> iter = listElem.getChildren().iterator();
            while (iter.hasNext()) {
                YFCElement childElem = iter.next();
                boolean bObjForElementFound = false;
                // Every existing entry whose equals accepts the element is updated, not just the
                // first. Only when none matches is a new object requested by node name and
                // appended.
                for (int i = 0; i < oldList.size(); i++) {
                    Object childObj = oldList.get(i);
                    if (childObj.equals(childElem)) {
                        bObjForElementFound = true;
                        if(isDBClass(childObj.getClass())){
                            invokeEntityReadXML(childObj, childElem);
                        } else if(YPMXMLAwareSupport.class.isAssignableFrom
                            (childObj.getClass())){
                            ((YPMXMLAwareSupport) childObj)
                            .readXML(childElem);
                        }
                    }
                }
                // New entries are created only when the parent is a YPMXMLAwareSupport. A null
                // from getNewObjectForElementName drops the element.
                if (!bObjForElementFound 
                    && YPMXMLAwareSupport.class.isAssignableFrom(obj.getClass())) {
                    Object childObj =
                        ((YPMXMLAwareSupport) obj).getNewObjectForElementName
                        (childElem.getNodeName());
                    if (childObj != null) {
                        if(isDBClass(childObj.getClass())){
                            invokeEntityReadXML(childObj, childElem);
                        } else if(YPMXMLAwareSupport.class.isAssignableFrom
                            (childObj.getClass())){
                            ((YPMXMLAwareSupport) childObj)
                            .readXML(childElem);
                        }
                        // added it to the end of the list too..
                        oldList.add(childObj);
                    }
                }
            }
        }
        
        /**
         * @param aEntity
         * @param root
         */
        private void invokeEntityReadXML(Object aEntity, YFCElement root) throws Exception{ 
            // basicReadXML must be public and take a single YFCElement. It is looked up again on
            // every call.
            Method readXML = aEntity.getClass()
            .getMethod("basicReadXML", YFCElement.class);
            readXML.invoke(aEntity, root);
        }

        public YFCElement getXML
            (Object o
                ,YFCDocument doc
                ,YFCElement template
                ,String elementName)
        {
            AttributeData pd = null;
            try {
                YFCElement el = doc.createElement(elementName);
                
                // With no template, or a template without attributes, every non-null simple
                // attribute is written; otherwise only the attributes the template names.
                boolean includeAll = false;
                if(template == null || template.getAttributes().size() == 0){
                    includeAll = true;
                }
                Map<String,Object> oDataMap = new HashMap<>();
                Iterator i = attributeMap.keySet().iterator();
                
                while (i.hasNext()) {
                    String propName = (String) i.next();
                    pd = (AttributeData) attributeMap.get(propName);
                    
                    if (pd == null || pd.readMethod == null) {
                        // the dynamic attributes are not to be
                        // sent out ...
                        continue;
                    }
                    // List, entity and nested properties are written as child elements. With a
                    // template, they are written only when it has a child element of the
                    // property's name.
                    if (hasListInterface(pd.attributeType)) {
                        // If the template contains a node for this list..
                        if(template != null && template
                                .getChildElement(propName) == null){
                            continue;
                        }
                        if(((YPMXMLAwareSupport) o)
                                .appendChildListXMLForListElement(propName, el
                                        ,template == null ? null 
                                                : template.getChildElement(propName))){
                            // the object has handled the conversion..
                            continue;
                        }
                        // A null list writes nothing, not even the list element.
                        List childList = (List) pd.readMethod.invoke(o);
                        if(childList == null){
                            continue;
                        }
                        String sChildElemName = "";
                        
                        // check List template
                        YFCElement childListTemplateElem = template == null ? null 
                                : template.getChildElement(propName);
                        YFCElement childTemplateElem = 
                            childListTemplateElem == null ? null 
                                    : childListTemplateElem.getFirstChildElement();
                        // Given a template, the list template must contain a child element
                        // describing the entries. Otherwise the whole list is left out, including
                        // the list element itself.
                        if(template != null && childTemplateElem == null){
                            // if the template is not specified and there is no
                            // child specified. Then dont construct this stuff.
                            continue;
                        }
                        YFCElement childListElem = el.createChild(propName);
                        
                        // Child element names come from the list property name: "OrderLineList"
                        // gives "OrderLine" and "OrderLines" gives "OrderLine". A name with
                        // neither ending falls back to the child template's node name.
                        if (propName.endsWith("List")) {
                            sChildElemName = propName.substring
                                (0, propName.length() - 4);
                        }
                        if (propName.endsWith("s")) {
                            sChildElemName = propName.substring
                                (0, propName.length() - 1);
                        }
                        if ( YFCObject.isVoid(sChildElemName) && 
                                !YFCObject.isVoid(childTemplateElem)){
                            // the child template has a name hence
                            // use it.
                            sChildElemName = childTemplateElem.getNodeName();
                        }
                        Iterator iter = childList.iterator();
                        while (iter.hasNext()) {
                            Object aChild = iter.next();
                            YFCElement childElem = null;
                            // Entries that are not YFCEntity must be YPMXMLAwareSupport; any other
                            // type fails the cast and surfaces as a YFCException.
                            if (YFCEntity.class.isAssignableFrom(aChild.getClass())) {
                                if (YFCObject.isVoid(sChildElemName)) {
                                    childElem = ((YFCEntity) aChild).getXML
                                            (doc, childTemplateElem);
                                } else {
                                    childElem =
                                        ((YFCEntity) aChild).getXML(doc,
                                                childTemplateElem, sChildElemName);
                                }
                            } else {
                                if (YFCObject.isVoid(sChildElemName)) {
                                    childElem =
                                        ((YPMXMLAwareSupport) aChild).getXML
                                            (doc, childTemplateElem);
                                } else {
                                    childElem =
                                        ((YPMXMLAwareSupport) aChild).getXML
                                            (doc, childTemplateElem, sChildElemName);
                                }
                            }
                            childListElem.appendChild(childElem);
                        }
                    } else if (isDBClass(pd.attributeType)
                        && (template == null || template
                                .getChildElement(propName) != null)){
                        YFCElement childTemplate = template == null 
                                ? null : template.getChildElement(propName);
                        // The parent may write the child itself. Otherwise the child element is
                        // named after the property.
                        if (((YPMXMLAwareSupport) o)
                                .appendChildXMLForElement(propName, el, 
                                        childTemplate)){
                            // if the appendChildXMLForElement returns
                            // true, the object manager will take
                            // care of appending the XML and we can
                            // just ignore or else do the below logic 
                            // which appends the XML in NON_LIST_NODE..
                            // the children.
                            continue;
                        }
                        Object value = pd.readMethod.invoke(o);
                        if(value != null){
                            el.appendChild(((YFCEntity) value)
                                    .getXML(doc, childTemplate, propName));
                        }
                    } else if((YPMXMLAwareSupport.class.isAssignableFrom
                        (pd.attributeType) || 
                            pd.attributeType.isInterface())
                        && (template == null || 
                            template.getChildElement(propName) != null)){
                        // Interface-typed properties also land here, so their values must be
                        // YPMXMLAwareSupport objects. Lists were handled above, so only non-list
                        // interfaces reach this branch.
                        YFCElement childTemplate = template == null 
                                ? null : template.getChildElement(propName);
                        if (((YPMXMLAwareSupport) o)
                                .appendChildXMLForElement(propName, el, 
                                        childTemplate)){
                            // if the appendChildXMLForElement returns
                            // true, the object manager will take
                            // care of appending the XML and we can
                            // just ignore or else do the below logic 
                            // which appends the XML in NON_LIST_NODE..
                            // the children.
                            continue;
                        }
                        
                        Object value = pd.readMethod.invoke(o);
                        if(value != null){
                            el.appendChild(((YPMXMLAwareSupport) value)
                                    .getXML(doc, childTemplate, propName));
                        }
                    } else {
                        _cat.verbose(" Attribute " + propName + " type is "
                                + pd.attributeType);
                        // This is to save since we do not want to
                        // return attributes which are not in the template when
                        // they are havng a default value. This problem happens
                        // in settings where YDD has set the value to a 
                        // non default value.. 
                        Object value = pd.readMethod.invoke(o);
                        // Null values are never written, whatever the template says.
                        if (value == null) {
                            _cat.verbose(" Attribute " + propName
                                    + " is NULL");
                            continue;
                        }
                        if(includeAll || 
                            template.hasAttribute(propName)){
                            // Booleans are set one at a time through the boolean setter. All other
                            // values are collected and applied together at the end.
                            if (pd.attributeType == boolean.class
                                    || pd.attributeType == java.lang.Boolean.class) {
                                el.setAttribute
                                    (propName, ((Boolean) value).booleanValue());
                            } else {
                                // do not block such calls as YFC null
                                // resolution is done in setAttribute*
                                // functions.
                                oDataMap.put(propName, value);
                            }
                        }
                    }
                }
                el.setAttributes(oDataMap);
                return el;
            } catch (InvocationTargetException ex) {
                // pd still holds the attribute being processed when the getter threw, so its names
                // and type are attached to the exception.
                YFCException yex = new YFCException(ex);
                if (pd != null) {
                    yex.setAttribute("ColumnName", pd.attrName);
                    yex.setAttribute("Name", pd.attrXMLName);
                    yex.setAttribute("DataType", pd.attributeType.toString());
                }
                throw yex;
            } catch (Exception ex) {
                throw new YFCException(ex);
            }
        }
        
        /**
         * Returns true if the class extends YFCEntity,
         * false otherwise.
         * 
         * @param c
         * @return true is the class extends YFCEntity,false otherwise.
         */
        private boolean isDBClass(Class c){
            // Only the superclass chain is walked; interfaces are not considered.
            if(c == null || 
                    c == Object.class) return false;
            if(c == YFCEntity.class) return true;
            return isDBClass(c.getSuperclass());
        }

        private boolean hasListInterface(Class c){
            // Only c itself and the interfaces it declares directly are checked, not those
            // inherited from superclasses or superinterfaces. ArrayList counts, but a subclass of
            // it that does not declare List again does not.
            if(c == List.class) return true;
            Class[] interfaces = c.getInterfaces(); 
            for(int i=0;i<interfaces.length;i++){
                if(interfaces[i] == List.class) return true;
            }
            return false;
        }
    }

    /**
     * readXML for XMl style format of YPMEntities.
     *
     * @param el
     */
    public void readXML(YFCElement el) {
        // The check and the put are separate steps, so concurrent first calls may each build a
        // convertor; the last put is kept.
        XMLConvertor c = convertorMap.get(this.getClass());
        if (c == null) {
            c = new XMLConvertor
                (this.getClass(), getRegisteredXMLAttributeMap());
            convertorMap.put(this.getClass(), c);
        }
        c.readXML(this, el);
    }

    /**
     * @param doc
     * @param template
     * @return the element
     */
    public YFCElement getXML
        (YFCDocument doc, YFCElement template){
        // The element is named after the template's node, or after the fully qualified class name
        // when there is no template.
        return getXML(doc, template, template == null 
            ? this.getClass().getName() : template.getNodeName());
    }
    
    /**
     * @param doc
     * @param template
     * @param elementName
     * @return the element
     */
    public YFCElement getXML
        (YFCDocument doc
            ,YFCElement template
            ,String elementName){
        if(isVoid(elementName))
           elementName = this.getClass().getName();
        XMLConvertor c = convertorMap.get(this.getClass());
        if (c == null) {
            c = new XMLConvertor
                (this.getClass(), getRegisteredXMLAttributeMap());
            convertorMap.put(this.getClass(), c);
        }
        return c.getXML(this, doc, template, elementName);
    }
   
}
