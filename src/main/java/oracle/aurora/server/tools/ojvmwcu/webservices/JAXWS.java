/*
 * Turns wsimport-generated JAX-WS client stubs into database-side wrappers. runJAXTool runs the
 * tool in a subprocess, and generateWrappers loads the stub classes, collects the @WebMethod
 * operations, writes a PL/SQL script and a Java class of static methods, then compiles that class
 * and packs it into a jar. generatePLSQLWrappers must run before generateJavaSrc, because it
 * creates through checkAndCreateNewType the PL/SQL OBJECT and VARRAY types that the Java
 * generators later look up in typeArrayList. The generated Java converts oracle.sql STRUCT and
 * ARRAY arguments into stub objects, calls the operation through the port expression from
 * getAccessorObject, and converts results back into java.sql Struct or Array values. Type DDL
 * collects in prePlsqlWrapper and configuration lists, and usedVariableNames is reset per
 * generated method so temporary names stay unique inside each method.
 */
package oracle.aurora.server.tools.ojvmwcu.webservices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

import oracle.aurora.server.tools.ojvmwcu.input.Configuration;
import oracle.aurora.server.tools.ojvmwcu.input.OptionStrings;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUException;
import oracle.aurora.server.tools.ojvmwcu.utils.OjvmWCUUtils;
import oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils.DataTypeMapJ2P;
import oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils.FieldMap;
import oracle.aurora.server.tools.ojvmwcu.webservices.sqlUtils.PlsqlType;

import sun.security.util.SecurityConstants;

/**
 * Keeps the per-run registry of generated PL/SQL types and the per-method variable-name counters.
 * The inherited configuration and prePlsqlWrapper receive the output lines that the generators
 * produce.
 */
public class JAXWS extends JAX{
    /**
     * Tells getAccessorSetterMethodForField whether to search for a reading method (get/is) or a
     * writing method (set, or get for List fields).
     */
    enum typeMethod {
        Accessor,
        Settor
    };
    
    /**
     * Holds every PlsqlType created in this run, both object types and VARRAY types. Lookups match
     * entries by class, or by element class for arrays. getNewPlsqlTypeName checks new names
     * against this list for clashes. Entries are only added, never removed.
     */
    ArrayList<PlsqlType> typeArrayList = new ArrayList<PlsqlType>();
    /**
     * Maps each proposed variable name to its next numeric suffix. generateJavaSrc assigns a fresh
     * map for each operation, and it must be set before getUnUsedVariableName is called.
     */
    HashMap<String, Integer> usedVariableNames;
    
    public JAXWS(Configuration configuration) {
        super(configuration);
    }

    /**
     * Returns the PlsqlType for a Java class, reusing a registered one when possible and creating
     * one otherwise. For java.util.List, the element class comes from the generic type, so
     * typeOfArg must then be parameterized. For other classes, an OBJECT type is built whose
     * attributes follow getDeclaredFields, and unmapped field types are created recursively. Each
     * new type adds DROP statements to webServiceCleanup and its DDL to prePlsqlWrapper and
     * newTypesCreate.
     */
    PlsqlType checkAndCreateNewType(Class thisClass, String typeName, Type typeOfArg, ClassLoader customClassLoader) throws OjvmWCUException {
        //Check if user wants to create an array types. 
        if(thisClass.getName().equalsIgnoreCase("java.util.List")){
            Class innerGenericClass = this.getGenericClassFromGenericType(typeOfArg, customClassLoader);
            
            //First Check if this same innerGenericClass is already used
            for (int i = 0; i < typeArrayList.size(); i++) {
                PlsqlType currPlsqlType = typeArrayList.get(i);
                // Array types are matched by element class alone, so List<Item> used in several
                // places shares one VARRAY type.
                if (currPlsqlType.isArrayType == true
                    && currPlsqlType.innerGenericClass.equals(innerGenericClass)) {
                    return currPlsqlType;
                }
            }
            
            //See if this class is something which is a prime type
            String typeMap = DataTypeMapJ2P.get(innerGenericClass.getName());
            
            // A non-empty DataTypeMapJ2P entry means the element maps directly to a SQL type, so
            // the VARRAY holds that scalar type.
            if(typeMap != null && !typeMap.equals("")){
                //This will always be an array of primitive type
                PlsqlType newArrType =  this.createArrayTypePlsqlType(false, innerGenericClass, null);
                typeArrayList.add(newArrType);
                return newArrType;
            } else {
                //This will always be an array of complex type
                //First check and create the inner type if it is not present
                PlsqlType innerType = this.checkAndCreateNewType(innerGenericClass, innerGenericClass.getSimpleName(), null, customClassLoader);
                PlsqlType newArrType =  this.createArrayTypePlsqlType(true, innerGenericClass, innerType);
                typeArrayList.add(newArrType);                                    
                return newArrType;
            }
        } else {

            //Go through array list and see if you find this.
            for (int i = 0; i < this.typeArrayList.size(); i++) {
                PlsqlType thisFieldFromList = this.typeArrayList.get(i);
                /**
                 * A type matches when both its simple
                 * name and its class are the same as
                 * those of the class passed.
                 */
                    if (thisClass
                        .getSimpleName()
                        .equals(thisFieldFromList.classInfo.getSimpleName())
                        && thisClass
                            .equals(thisFieldFromList.classInfo)) {
                        return thisFieldFromList;
                    } 
            }
            PlsqlType ptype = new PlsqlType();
            // getNewPlsqlTypeName only checks names already in typeArrayList. This type is
            // registered only at the end, after its nested types.
            String newTypeName = this.getNewPlsqlTypeName(typeName);                                //Create New PLSQL Type name for this type
            ptype.newPlsqlTypeName = newTypeName;
            ptype.className = typeName;
            ptype.classInfo = thisClass;
            ArrayList<String> thisTypeStringArrList = new ArrayList<String>();
            // Each cleanup statement is followed by a "/" line that runs it in a SQL*Plus-style
            // script.
            this.configuration.webServiceCleanup.add("DROP TYPE " + newTypeName + " FORCE");        //Add statement to drop the type            
            this.configuration.webServiceCleanup.add("/");
            thisTypeStringArrList.add("CREATE OR REPLACE TYPE " + newTypeName + " AS OBJECT (");    //Create a type string array
            
            /**
             * An abstract class gets a placeholder
             * attribute in its PL/SQL type.
             */
            SecurityManager sm = System.getSecurityManager();
            // The member-access permission check and checkPackageAccess come before reflection on
            // the class's modifiers, annotations and declared fields. A refusal throws here and no
            // type is created.
            if (sm != null) {
                sm.checkPermission(SecurityConstants.CHECK_MEMBER_ACCESS_PERMISSION);
            }
            OjvmWCUUtils.checkPackageAccess(thisClass);
            if (Modifier.isAbstract(thisClass.getModifiers())) {
                thisTypeStringArrList.add("dummy_ VARCHAR2(4000)");
            }

            /**
             * Check if this is an enum, if yes have
             * a value declared
             */
            Annotation enumAnnotation = thisClass.getAnnotation(XmlEnum.class);
            // An XmlEnum class becomes a one-attribute type that holds the constant's text. The
            // same string also closes the type with "));". Its simple name goes to enumNameArray,
            // so that generateEnumJavaSrc writes a matching "<Name>Class" holder.
            if (enumAnnotation != null) {
                this.configuration.enumNameArray.add(thisClass.getSimpleName());
                thisTypeStringArrList.add("value_ VARCHAR2(4000));");
            } else {
                // Attributes are named by position (arg0, arg1, and so on) rather than by field
                // name. The conversion code in getObjectConstructionCode and
                // getPlsqlReturnObjectCode pairs attribute index i with fields.getField(i).
                Field[] allFields = thisClass.getDeclaredFields();
                for (int i = 0; i < allFields.length; i++) {
                    Field thisField = allFields[i];
                    String fieldName = "arg" + i;
                    ptype.fields.put(thisField.getName(), thisField);
    
                    String type = DataTypeMapJ2P.get(thisField.getType().getCanonicalName());                //Check type for map, if direct mapping possible
                    String finType = "";
                    // An unmapped field type triggers a recursive call, whose DDL is emitted
                    // before this type's DDL. The type name is taken from the last dotted segment,
                    // so "a.b.Address" gives "Address".
                    if (type == null || type.equals("")) {
                        //Couldnt find Type, so we assume this is a complex type which needs to be created.
                        PlsqlType thisPl = checkAndCreateNewType(thisField.getType(), getSimpleNameFromCanonicalName(thisField.getType().getTypeName()), thisField.getGenericType(), customClassLoader);                    //Recursively call function to create nested types.
                        finType = thisPl.newPlsqlTypeName;
                    } else {
                        // A size is added to the mapped type, for example NUMBER becomes
                        // NUMBER(10) and VARCHAR2 becomes VARCHAR2(100).
                        finType = getFullTypeName(type);
                    }
    
                    // Every attribute except the last ends with ", ", and the last closes the
                    // type. For two fields this gives "arg0 NUMBER(10), " followed by "arg1
                    // VARCHAR2(100)); ".
                    if (i != allFields.length - 1) {
                        finType = finType + ", ";
                        thisTypeStringArrList.add(fieldName + " " + finType);
                    } else {
                        finType = finType + "); ";
                        thisTypeStringArrList.add(fieldName + " " + finType);
                    }
                }
                
                // With no declared fields, nothing closes the OBJECT declaration, so the closing
                // parenthesis is added on its own.
                if(allFields.length == 0)        
                    thisTypeStringArrList.add("); ");
            }

            thisTypeStringArrList.add("/");    //Add "/" end of Type Defn

            ptype.typeDefnString = thisTypeStringArrList;
            // The type is registered only after all nested types have been created and registered,
            // so its DDL follows theirs in prePlsqlWrapper.
            this.typeArrayList.add(ptype);

            for(int i = 0 ; i < ptype.typeDefnString.size() ;i++){
                prePlsqlWrapper.add(ptype.typeDefnString.get(i));
                this.configuration.newTypesCreate.add(ptype.typeDefnString.get(i));
            }
            return ptype;            
        }
    }
    
    /**
     * Reports whether plsqlType represents the field's type. A List field matches an array type
     * with the same element class, and any other field matches a type whose classInfo equals the
     * field's class.
     */
    Boolean checkClassAndType(PlsqlType plsqlType, Field fieldUnderConsideration, ClassLoader cl) throws OjvmWCUException{
        Class thisClass = fieldUnderConsideration.getType();
        if(thisClass.getName().equalsIgnoreCase("java.util.List")){
            Class genericClass = this.getGenericClassFromGenericType(fieldUnderConsideration.getGenericType(), cl);
            if(plsqlType.isArrayType 
            && genericClass.equals(plsqlType.innerGenericClass)){
                return true;
            }
        } else {
            if(thisClass.equals(plsqlType.classInfo))
                return true;
        }
        return false;
    }
    
    /**
     * Builds a VARRAY(100) type for a list of the given element class and returns it without
     * registering it; the caller adds it to typeArrayList. For complex elements, the name is the
     * element type name plus "Array", so OBJ_Item gives OBJ_ItemArray. For mapped elements the
     * name is "Java" + simple name + "Array", so String gives JavaStringArray, which becomes
     * OBJ_JavaStringArray.
     */
    PlsqlType createArrayTypePlsqlType(Boolean isComplexType, Class genericClassInfo, PlsqlType genericType) throws OjvmWCUException{
        PlsqlType retType = new PlsqlType();
        retType.isArrayType = true;
        retType.isComplexArrayType = isComplexType;
        retType.innerGenericClass = genericClassInfo;
        retType.innerGenericType = genericType;
        try {
            // classInfo is java.util.List for every array type. fields stays null, so the
            // conversion generators check isArrayType before they read fields.
            retType.classInfo = Class.forName("java.util.List");
        } catch (ClassNotFoundException cnfEx) {
            throw new OjvmWCUException(16, this.configuration, cnfEx);
        }
        retType.fields = null;
        
        String typeName;
        if(isComplexType){
            typeName = genericType.newPlsqlTypeName + "Array";
        } else {
            typeName = "Java" + genericClassInfo.getSimpleName() + "Array";
        }
        retType.newPlsqlTypeName = this.getNewPlsqlTypeName(typeName);
        
        this.configuration.webServiceCleanup.add("DROP TYPE " + retType.newPlsqlTypeName + " FORCE"); //Add statement to drop the type            
        this.configuration.webServiceCleanup.add("/");
        String typeOfNewVar;
        if(isComplexType){
            typeOfNewVar = genericType.newPlsqlTypeName;
        } else {
            // A mapped element type gets its sized form, for example VARCHAR2(100).
            typeOfNewVar = getFullTypeName(DataTypeMapJ2P.get(genericClassInfo.getName()));
        }
        retType.typeDefnString.add("CREATE OR REPLACE TYPE " + retType.newPlsqlTypeName + " IS VARRAY (100) OF " + 
        typeOfNewVar + ";");
        retType.typeDefnString.add("/");
        
        for(int tdscnt = 0 ; tdscnt < retType.typeDefnString.size() ; tdscnt++){
            this.prePlsqlWrapper.add(retType.typeDefnString.get(tdscnt));
            this.configuration.newTypesCreate.add(retType.typeDefnString.get(tdscnt));
        }
        return retType;        
    }
    
    /**
     * generateEnumJavaSrc()
     * @param methodList
     * @return
     * @throws OjvmWCUException 
     * 
     * This function generates all java files
     * corresponding to the enum classes used
     * in all complex types and objects used
     * in the operations of the webservice.
     */
    public Boolean generateEnumJavaSrc(ArrayList<Method> methodList, String packagePath, ClassLoader customClassLoader) throws OjvmWCUException{
        // For each enum recorded by checkAndCreateNewType, writes "<Name>Class.java" from the
        // template with PACKAGENAME and ENUMNAME replaced. A failure reading the template ends the
        // run.
        Iterator<String> iterator = this.configuration.enumNameArray.iterator(); 

        // One source file is written per recorded enum name, in the order the names were added.
        while (iterator.hasNext()) { 
            String enumName = iterator.next();
            String curline = null;

            ArrayList<String> enumJavaSrc = new ArrayList<String>(); 
            
            /**
             * Read the contents of the Enumerator Java source template file
             */
            try {
                    // The template is loaded as a classpath resource relative to this class. If it
                    // is missing, the null stream fails inside the reader and the catch block
                    // turns that into error 2.
                    InputStream in = this.getClass().getResourceAsStream(this.configuration.enumTemplate);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    while ((curline = br.readLine()) != null) {
                        // String.replace substitutes every occurrence of each placeholder on the
                        // line.
                        curline = curline.replace("PACKAGENAME", this.configuration.optionValue(OptionStrings.PACKAGE));
                        curline = curline.replace("ENUMNAME", enumName);
                        enumJavaSrc.add(curline);
                    }
                    
                    br.close();
            } catch (Exception e) { 
                    throw new OjvmWCUException(2, "Cannot read the enum template", this.configuration, e);
            }
            
            /**
             * Write the Enumerator for reading content to temporary directory.
             * And if needed then also create a copy in the user specified "keepsrc" 
             * directory if the option has been set.
             */
            OjvmWCUUtils.writeToFile(this.configuration.tmpDirectory + "/" + packagePath + "/" + enumName + "Class.java", enumJavaSrc, this.configuration);
            // With KEEPSRC set, a second copy goes under OUT_DIRECTORY using the same package
            // path.
            if (this.configuration.hasOption(OptionStrings.KEEPSRC)) {
                OjvmWCUUtils.writeToFile(this.configuration.optionValue(OptionStrings.OUT_DIRECTORY) + "/" +packagePath + "/" + enumName + "Class.java", enumJavaSrc, this.configuration);
            } 
        } 
        return true;
    }
    
    @Override
    public Boolean generateJavaSrc(ArrayList<Method> methodList, String fileName, String javaSrcKeepFileName, ClassLoader customClassLoader) throws OjvmWCUException {
        try {
            ArrayList<String> javaSrc = new ArrayList<String>();
            javaSrc.add("package " + this.configuration.optionValue(OptionStrings.PACKAGE) + ";");
            javaSrc.add("import oracle.ojvmwcu.security.Utils;");

            javaSrc.add("import oracle.ojvmwcu.conversion.ConversionUtils;");

            javaSrc.add("import java.sql.*;");
            // The generated class is package-private. The PL/SQL call specs refer to its methods
            // by their full names.
            javaSrc.add("\nclass " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + "{");

            /**
             * Generate a static wrapper method
             * for each operation.
             */
            for (int i = 0; i < methodList.size(); i++) {
                Method methodUnderConsideration = methodList.get(i); 
                // Each generated method is its own scope, so temporary names such as Class_arg0
                // restart for every operation.
                this.usedVariableNames = new HashMap<String, Integer>();

                /**
                 * To find the accessor i.e. the proxy object
                 * for calling the original webservice function
                 */
                String accessorObj = this.getAccessorObject(methodUnderConsideration);
                
                /**
                 * Setting the return type for method
                 */
                String retTypeToSig = methodUnderConsideration.getReturnType().getName();
                Class retTypeClass = methodUnderConsideration.getReturnType();
                Type retTypeType = methodUnderConsideration.getGenericReturnType();
                
                Boolean isComplexRetType = false;            
                PlsqlType complexRetTypePlsqlType = null;
                // "[B" is the JVM name of byte[], which is not valid source text, so the signature
                // uses "byte[]".
                if (retTypeClass.getName().equals("[B")) {
                    retTypeToSig = "byte[]";
                } else {
                    // Any non-void return type without a DataTypeMapJ2P entry counts as complex. A
                    // List return matches an array type by element class name, and any other type
                    // matches by class name.
                    if (DataTypeMapJ2P.get(retTypeClass.getName()) == null &&
                    !retTypeClass.getName().equalsIgnoreCase("void")) {
                        isComplexRetType = true;
                        for (int cnt = 0 ; cnt < this.typeArrayList.size() ; cnt++) {
                            if (retTypeClass.getName().equalsIgnoreCase("java.util.List")) {
                                Class arrayElementType = this.getGenericClassFromGenericType(retTypeType, customClassLoader);
                                if (this.typeArrayList.get(cnt).isArrayType 
                                && this.typeArrayList.get(cnt).innerGenericClass.getName().equals(arrayElementType.getName())) {
                                    complexRetTypePlsqlType = this.typeArrayList.get(cnt);
                                    break;
                                }
                            } else {
                                if (this.typeArrayList.get(cnt).classInfo.getName().equals(retTypeClass.getName())) {
                                    complexRetTypePlsqlType = this.typeArrayList.get(cnt);
                                    break;
                                }                                
                            }
                        }
                    }
                }
                // The Java return type must agree with the call spec built in
                // generatePLSQLWrappers: java.sql.Array for VARRAY types and java.sql.Struct for
                // object types.
                if(isComplexRetType == true){
                    if(complexRetTypePlsqlType.isArrayType == true){
                        retTypeToSig = "java.sql.Array";
                    } else {
                        retTypeToSig = "java.sql.Struct";
                    }
                }
                
                
                /**
                 * Generating Signature for functions
                 */
                String functionSignature = "\n\tpublic static " + retTypeToSig.replaceAll("\\$", ".") + " " + methodUnderConsideration.getName();
                String functionCaller = methodUnderConsideration.getName();

                /**
                 * Start generating Function Signature and Function Caller
                 * 
                 * Along with the arguments we collect any pre data type
                 * conversion/processing routines needed to pass them
                 * onto the function.
                 * 
                 * We are also adding any post data type conversion/ processing
                 * routines needed for sending the data back to Oracle
                 */
                Class[] argsOfFunction = methodUnderConsideration.getParameterTypes();
                Type[] genericTypesOfArgs = methodUnderConsideration.getGenericParameterTypes();

                // preObjectInit collects statements that run before the stub call (argument
                // conversion and Holder creation). postFunctionCall collects statements that run
                // after it (copying Holder values back). argsInfunctionCaller_Clob_Blob keeps the
                // raw parameter names so the _Clob and _Blob variants can forward to the main
                // wrapper.
                ArrayList<String> preObjectInit = new ArrayList<String>();
                ArrayList<String> postFunctionCall = new ArrayList<String>();
                String argsInSignature = "";
                String argsInfunctionCaller = "";
                String argsInfunctionCaller_Clob_Blob = "";   
                Boolean connObjHolderReq = false;

                //argsOfFunction is list of all passed parameters
                for (int j = 0; j < argsOfFunction.length; j++) {
                    Type genericInnerType = genericTypesOfArgs[j];
                    Class thisArgClass = argsOfFunction[j];
                    Boolean typeIsHolder = false;
                    // A javax.xml.ws.Holder parameter becomes a one-element array of its SQL
                    // class, so the callee can write a value back. The value class comes from the
                    // Holder's type argument, using the raw type when that argument is itself
                    // parameterized, and is loaded through the stub class loader.
                    if(thisArgClass.getName().equals("javax.xml.ws.Holder")){
                        typeIsHolder = true;
                        Type holder_value_type = ((ParameterizedType)genericInnerType).getActualTypeArguments()[0];
                        genericInnerType = holder_value_type;
                        if(holder_value_type instanceof ParameterizedType){
                            holder_value_type = ((ParameterizedType) holder_value_type).getRawType();
                        }
                        thisArgClass = Class.forName(holder_value_type.getTypeName(), Boolean.TRUE, customClassLoader);
                    }
                    String thisArgType = thisArgClass.getName();
                    String modArgType = DataTypeMapJ2P.get(thisArgType);
                    String thisArgName = "arg" + j;
                    
                    if(typeIsHolder){
                        thisArgName = "arg_holder_" + (j);
                    }
                    String thisArgNameFull = thisArgName;
                    
                    // byte[] parameters arrive as oracle.sql.RAW. A plain argument is passed as
                    // argN.getBytes(). A Holder is built from argN[0].getBytes(), and its value is
                    // copied back into argN[0] after the call.
                    if (thisArgClass.getName().equals("[B") ) {
                        thisArgType = "oracle.sql.RAW";
                        if(typeIsHolder == true){
                            preObjectInit.add("\t\t" + genericTypesOfArgs[j].getTypeName() + " holder_" + thisArgNameFull + " = new " + genericTypesOfArgs[j].getTypeName() + "(" + thisArgNameFull + "[0].getBytes());");
                            postFunctionCall.add("\t\t" + thisArgNameFull + "[0] = holder_" + thisArgNameFull + ".value;");
                            
                            argsInfunctionCaller += "holder_" + thisArgNameFull;
                            argsInSignature += thisArgType + "[] " + thisArgName;
                            argsInfunctionCaller_Clob_Blob += thisArgName;
                        } else {
                            thisArgNameFull += ".getBytes()";
                        }
                    } else if (modArgType == null || modArgType.equals("")) {
                        PlsqlType pltype = null;
                        if(thisArgType.equalsIgnoreCase("java.util.List")){
                            for(int k = 0 ; k < typeArrayList.size() ; k++){
                                PlsqlType currType = typeArrayList.get(k);
                                if(currType.isArrayType 
                                && currType.innerGenericClass.equals(getGenericClassFromGenericType(genericInnerType, customClassLoader))){
                                    pltype = currType;
                                    thisArgType = "oracle.sql.ARRAY";
                                    thisArgNameFull = "Array_" + thisArgName;
                                    break;
                                }
                            }
                        } else {                            
                            for (int k = 0; k < typeArrayList.size(); k++) {
                                pltype = typeArrayList.get(k);
                                if (pltype.classInfo
                                .getName()
                                    .equals(thisArgClass.getName())) {
                                    break;
                                }
                            }
                            thisArgNameFull = getUnUsedVariableName("Class_" + thisArgName);
                            thisArgType = "oracle.sql.STRUCT";
                        }
                        // A complex Holder converts argN[0] into a Java object and wraps it in a
                        // new Holder. After the call, holder.value is converted back into a SQL
                        // object using holder_conn and stored into argN[0]. connObjHolderReq makes
                        // sure holder_conn is declared before the call.
                        if(typeIsHolder){
                            connObjHolderReq = true;
                            preObjectInit.addAll(getObjectConstructionCode(pltype,thisArgName + "[0]" , thisArgNameFull, false, null, null, null, customClassLoader));
                            preObjectInit.add("\t\t" + genericTypesOfArgs[j].getTypeName() + " holder_" + thisArgNameFull + " = new " + genericTypesOfArgs[j].getTypeName() + "(" + thisArgNameFull + ");");
                            
                            argsInfunctionCaller += "holder_" + thisArgNameFull;
                            argsInSignature += thisArgType + "[] " + thisArgName;
                            argsInfunctionCaller_Clob_Blob += thisArgName;
                            postFunctionCall.add("\t\t" + thisArgNameFull + " = holder_" + thisArgNameFull + ".value;");    
                            postFunctionCall.addAll(getPlsqlReturnObjectCode(pltype , thisArgNameFull, null , "holder_output_" + thisArgNameFull, false, null, null, "holder_conn", customClassLoader));
                            postFunctionCall.add("\t\t" + thisArgName + "[0] = (" + thisArgType + ")" + "holder_output_" + thisArgNameFull + ";");
                        } else {
                            // A plain complex argument is converted from argN into the variable
                            // that is passed to the stub.
                            preObjectInit.addAll(getObjectConstructionCode(pltype,thisArgName , thisArgNameFull, false, null, null, null, customClassLoader));                            
                       }
                    } 
                    
                    // This branch handles only Holders of mapped scalar types. Complex Holders
                    // change the variable name, and byte[] Holders were already handled, so
                    // neither reaches it.
                    if(typeIsHolder == true && (thisArgName.equals(thisArgNameFull) && !thisArgClass.getName().equals("[B") )){
                        preObjectInit.add("\t\t" + genericTypesOfArgs[j].getTypeName() + " holder_" + thisArgNameFull + " = new " + genericTypesOfArgs[j].getTypeName() + "(" + thisArgNameFull + "[0]);");
                        postFunctionCall.add("\t\t" + thisArgNameFull + "[0] = holder_" + thisArgNameFull + ".value;");                        
                        
                        argsInfunctionCaller += "holder_" + thisArgNameFull;
                        argsInSignature += thisArgType + "[] " + thisArgName;
                        argsInfunctionCaller_Clob_Blob += thisArgName;                        
                    } else if(typeIsHolder == false) {
                        argsInSignature += thisArgType + " " + thisArgName;
                        argsInfunctionCaller += thisArgNameFull;
                        argsInfunctionCaller_Clob_Blob += thisArgName;
                    }
                    // Arguments are separated by commas with none after the last, for example
                    // "(oracle.sql.STRUCT arg0,java.lang.String arg1)".
                    if (j != argsOfFunction.length - 1) {
                        argsInSignature = argsInSignature + ",";
                        argsInfunctionCaller = argsInfunctionCaller + ",";
                        argsInfunctionCaller_Clob_Blob = argsInfunctionCaller_Clob_Blob + ",";
                    }
                }

                // Every generated wrapper declares java.lang.Exception, so conversion and call
                // errors propagate to the SQL caller.
                functionSignature = functionSignature+ "(" + argsInSignature + ") throws java.lang.Exception{";
                functionCaller = functionCaller + "(" + argsInfunctionCaller + ")";

                /**
                 * The generated method sets the default
                 * authenticator when credentials have been
                 * set, and then sets the SSL context.
                 */
                javaSrc.add(functionSignature);
                javaSrc.add("\t\tif(Utils.isSetCredentials) {");
                javaSrc.add("\t\t\tUtils.setDefaultAuthenticator();");
                javaSrc.add("\t\t}");
                javaSrc.add("\n\t\tUtils.setSSLContext();");
                                
                for (int cnt = 0; cnt < preObjectInit.size(); cnt++) {
                    javaSrc.add(preObjectInit.get(cnt));
                }
                
                /**
                 * Add requisite boilerplate code for
                 * connection object holding
                 */
                if(connObjHolderReq){
                    javaSrc.add("\n\t\toracle.jdbc.driver.OracleDriver holder_driverDef = new oracle.jdbc.driver.OracleDriver();");
                    javaSrc.add("\t\tjava.sql.Connection " + "holder_conn" + " = holder_driverDef.defaultConnection();" + "\n");                    
                }

                /**
                 * Adding Return Object if return type is byte[]
                 */
                String retObjName = "retObj";
                // A byte[] result is captured first so the Holder write-backs can run before it is
                // returned.
                if (retTypeClass.getName().equals("[B")) {
                    javaSrc.add("\t\tbyte[] " + retObjName + " = " + accessorObj
                                + "." + functionCaller + ";");
                    
                    for(int cnt = 0 ; cnt < postFunctionCall.size() ; cnt++){
                        javaSrc.add(postFunctionCall.get(cnt));
                    }
                    javaSrc.add("\t\treturn retObj;");
                } else if (isComplexRetType == true) {
                    String connObjName = "conn";
                    /**
                     * Default connection used to build the returned SQL object
                     */
                    javaSrc.add("\t\toracle.jdbc.driver.OracleDriver driverDef = new oracle.jdbc.driver.OracleDriver();");
                    javaSrc.add("\t\tjava.sql.Connection " + connObjName + " = driverDef.defaultConnection();" + "\n");
                    // A List return keeps its element type in the declaration, for example
                    // "java.util.List<a.Item> retObj".
                    String retTypeClassName = retTypeClass.getName().replaceAll("\\$", ".");
                    if(retTypeClass.getName().equalsIgnoreCase("java.util.List")){
                        retTypeClassName = retTypeClassName + "<" + complexRetTypePlsqlType.innerGenericClass.getName().replaceAll("\\$", ".") + ">";
                    }
                    
                    // An enum result is stored in the generated "<Name>Class" holder through
                    // name(). getPlsqlReturnObjectCode then reads it back with getValue().
                    Annotation enumAnnotation = retTypeClass .getAnnotation(XmlEnum.class);
                    if( enumAnnotation != null){                        
                            String enumClass = (retTypeClass.getSimpleName()+"Class");
                            javaSrc.add("\t\t" + enumClass + " " + retObjName + " = new " + enumClass + "();");
                            javaSrc.add("\t\tretObj.setValue(" + accessorObj + "." + functionCaller + ".name());");
                    } else {
                        javaSrc.add("\t\t" + retTypeClassName + " " + retObjName + " = " + accessorObj
                                        + "." + functionCaller + ";");
                    }
                    
                    for(int cnt = 0 ; cnt < postFunctionCall.size() ; cnt++){
                        javaSrc.add(postFunctionCall.get(cnt));
                    }
                    
                    // The converted SQL object is named retObj_Array or retObj_Struct, and the
                    // wrapper returns that name.
                    String newRetObjName = "";                    
                    if (complexRetTypePlsqlType.isArrayType == true) {
                        newRetObjName = retObjName + "_Array";
                    } else {
                        newRetObjName = retObjName + "_Struct";
                    }
                    ArrayList<String> retObjCre = this.getPlsqlReturnObjectCode(complexRetTypePlsqlType, retObjName, null, newRetObjName, false, null, null, connObjName, customClassLoader);
                    for(int t = 0 ; t < retObjCre.size() ; t++){                        
                        // Every conversion line gets "$" rewritten to "." so that nested class
                        // names compile.
                        javaSrc.add(retObjCre.get(t).replaceAll("\\$", "."));
                    }
                    javaSrc.add("\t\treturn " + newRetObjName + ";");
                } else if (retTypeClass.getName().equalsIgnoreCase("void")) {
                    javaSrc.add("\t\t" + accessorObj
                                    + "." + functionCaller + ";");
                    
                    for(int cnt = 0 ; cnt < postFunctionCall.size() ; cnt++){
                        javaSrc.add(postFunctionCall.get(cnt));
                    }
                } else {
                    // A mapped scalar result is returned unchanged after the post-call statements.
                    javaSrc.add("\t\t" + retTypeClass.getName().replaceAll("\\$", ".") + " " + retObjName + " = " + accessorObj
                            + "." + functionCaller + ";");
                    
                    for(int cnt = 0 ; cnt < postFunctionCall.size() ; cnt++){
                        javaSrc.add(postFunctionCall.get(cnt));
                    }
                    javaSrc.add("\t\treturn retObj;");
                }

                /**
                 * Close function string
                 */
                javaSrc.add("\t}");
                
                /**
                 * Generating function based on diff data type
                 */
                if (isComplexRetType == false 
                        && retTypeClass == String.class) {
                    javaSrc.add("");
                    javaSrc.add("\tpublic static Clob " + methodUnderConsideration.getName()
                            + "_Clob ("+argsInSignature + ") throws java.lang.Exception{");
                    javaSrc.add("\t\treturn ConversionUtils.toClob(" + methodUnderConsideration.getName()
                            + "(" + argsInfunctionCaller_Clob_Blob + "));");
                    javaSrc.add("\t}");                    
                } else if (isComplexRetType == false 
                        && retTypeClass.getName().equals("[B")) {
                    javaSrc.add("");
                    javaSrc.add("\tpublic static Blob " + methodUnderConsideration.getName()
                            + "_Blob ("+argsInSignature + ") throws java.lang.Exception{");
                    javaSrc.add("\t\treturn ConversionUtils.toBlob(" + methodUnderConsideration.getName()
                            + "(" + argsInfunctionCaller_Clob_Blob + "));");
                    javaSrc.add("\t}");
                } 
            }// end of method loop

            /**
             * Adding helper function returning
             * the attributes of a STRUCT
             */
            javaSrc.add("");
            // The generated helper returns a STRUCT's attributes in order, or null if
            // getAttributes throws. The conversion code indexes into this array by field position.
            javaSrc.add("\tpublic static Object[] VerifyClass(oracle.sql.STRUCT arg, String cls){");
            javaSrc.add("\t\tObject[] ret = null; ");
            javaSrc.add("\t\ttry {");
            javaSrc.add("\t\t\tret = ((oracle.sql.STRUCT)arg).getAttributes();");
            javaSrc.add("\t\t} catch (java.lang.Exception e) { }");
            javaSrc.add("\t\treturn ret;");
            javaSrc.add("\t}");
            
            javaSrc.add("}");// end of class

            // The source is written to fileName in the temporary directory, and with KEEPSRC also
            // to the keep path.
            OjvmWCUUtils.writeToFile(fileName, javaSrc, this.configuration);

            if (this.configuration.hasOption(OptionStrings.KEEPSRC)) {
                OjvmWCUUtils.writeToFile(javaSrcKeepFileName, javaSrc, this.configuration);
            }

        } catch(OjvmWCUException oe){
            // Errors that are already OjvmWCUException pass through unchanged. Any other exception
            // is printed and wrapped as error 2.
            throw oe;
        } catch (Exception e) {
            e.printStackTrace();
            throw new OjvmWCUException(2, "Creating Java Source", this.configuration, e);
        }
        return true;
    }

    //Generates the PLSQL wrappers for the webservice
    @Override
    public Boolean generatePLSQLWrappers(ArrayList<Method> methodList, String fileName, ClassLoader customClassLoader) throws OjvmWCUException {
        try {
            ArrayList<String> plsqlWrapperPackageDefn = new ArrayList<String>();//Spec
            ArrayList<String> plsqlWrapperPackageBody = new ArrayList<String>();//Body

            //Start to create the PLSQL Body Package Specification and Body
            this.configuration.webServiceCleanup.add("DROP PACKAGE " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME));
            this.configuration.webServiceCleanup.add("/");

            plsqlWrapperPackageDefn.add("CREATE OR REPLACE PACKAGE " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + " AS ");
            plsqlWrapperPackageBody.add("CREATE OR REPLACE PACKAGE BODY " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + " IS");

            //Adding generic wrappers for all java functions
            for (int i = 0; i < methodList.size(); i++) {
                
                Method methodUnderConsideration = methodList.get(i);
                this.configuration.OWCULogger.info("Processing Mehtod " + methodUnderConsideration.getName());
                /**
                 * Generate PLSQL Method
                 */

                String plsqlFuncName = this.getNewPlsqlMethodName(methodUnderConsideration.getName());                
                Class retType = null;
                String callerStringName = "";
                String methodLineDefnName = "";
                String methodLineBodyPartName = "";
                Boolean isFunction = false;

                // The body part is the Java method's full name, for example "p.Svc.op". The caller
                // name is the PL/SQL-side name, "Svc." followed by the name from
                // getNewPlsqlMethodName.
                methodLineBodyPartName += this.configuration.optionValue(OptionStrings.PACKAGE) + "." + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + "." + methodUnderConsideration.getName();
                callerStringName += this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + "." + plsqlFuncName;
                // A void return produces a PROCEDURE. Any other return produces a FUNCTION, whose
                // Java class is kept in retType for the return mapping.
                if (methodUnderConsideration.getReturnType() != null
                        && !methodUnderConsideration.getReturnType().getName().equalsIgnoreCase("void")) {
                    methodLineDefnName += " FUNCTION " + plsqlFuncName;
                    retType = methodUnderConsideration.getReturnType();
                    isFunction = true;
                } else {
                    methodLineDefnName += " PROCEDURE " + plsqlFuncName + " ";
                }

                Class[] argsOfFunction = methodUnderConsideration.getParameterTypes();
                String callerStringArg = "";
                String methodLineDefnArg = "";
                String methodLineBodyPartArg = "";
                Type[] argTypesOfFunction = methodUnderConsideration.getGenericParameterTypes();

                for (int j = 0; j < argsOfFunction.length; j++) {
                    Class argUnderConsideration = argsOfFunction[j];
                    Type argTypeUnderConsideration = argTypesOfFunction[j];
                    String plsqlParType = "";
                    Boolean typeIsHolder = false;
                    
                    // Holders are unwrapped as in generateJavaSrc. The PL/SQL parameter becomes IN
                    // OUT, and the Java signature takes an array of the SQL class.
                    if(argUnderConsideration.getName().equals("javax.xml.ws.Holder")){
                        typeIsHolder = true;
                        Type holder_value_type = ((ParameterizedType)argTypeUnderConsideration).getActualTypeArguments()[0];
                        argTypeUnderConsideration = holder_value_type;
                        if(holder_value_type instanceof ParameterizedType){
                            holder_value_type = ((ParameterizedType) holder_value_type).getRawType();
                        }
                        argUnderConsideration = Class.forName(holder_value_type.getTypeName(), true, customClassLoader);
                    }

                    String javaParType = argUnderConsideration.getName().replaceAll("\\$", "."); 
                    
                    // byte[] is declared as oracle.sql.RAW in the Java signature, while its PL/SQL
                    // type comes from DataTypeMapJ2P.
                    if (javaParType.equals("[B")) {
                        javaParType = "oracle.sql.RAW";
                    }
                    // An unmapped type is created or reused. For example, List<Item> creates
                    // OBJ_Item and OBJ_ItemArray, giving the PL/SQL parameter "arg0 OBJ_ItemArray"
                    // and the Java parameter type oracle.sql.ARRAY.
                    if ((plsqlParType = DataTypeMapJ2P
                            .get(argUnderConsideration.getName())) == null) {
                       
                        PlsqlType thisType = this.checkAndCreateNewType(argUnderConsideration, argUnderConsideration.getSimpleName(), argTypeUnderConsideration, customClassLoader);
                        plsqlParType = thisType.newPlsqlTypeName;
                        if (thisType.isArrayType) {
                            javaParType = "oracle.sql.ARRAY";
                        } else {
                            javaParType = "oracle.sql.STRUCT";
                        }
                    }                    
                    if(typeIsHolder){
                        methodLineDefnArg += "arg_holder" + j + " IN OUT " + plsqlParType;
                        methodLineBodyPartArg += javaParType + "[]";
                    } else {
                        methodLineDefnArg += "arg" + j + " " + plsqlParType;
                        methodLineBodyPartArg += javaParType;
                    }
                    // The caller string lists only the PL/SQL parameter types, for example
                    // "Svc.OP(OBJ_ItemArray)".
                    callerStringArg += plsqlParType;
                    if (j != argsOfFunction.length - 1) {
                        methodLineDefnArg += ", ";
                        methodLineBodyPartArg += ", ";
                        callerStringArg += ", ";
                    }
                }
                String methodLineDefnReturnType = "";
                String methodLineBodyPartReturnType = "";
                String plsqlRetType = null;

                // The return type is mapped the same way as the parameters. byte[] is written as
                // "byte[]", and complex types become java.sql.Array or java.sql.Struct to match
                // the generated Java.
                if (isFunction == true) {
                    Type retClassType = methodUnderConsideration.getGenericReturnType();
                    String javaRetType = methodUnderConsideration.getReturnType().getName().replaceAll("\\$", ".");
                    if (javaRetType.equals("[B")) {
                        javaRetType = "byte[]";
                    }
                    if ((plsqlRetType = DataTypeMapJ2P.get(retType.getName())) == null) {
                        PlsqlType thisType = this.checkAndCreateNewType(retType, retType.getSimpleName(), retClassType, customClassLoader);
                        
                        plsqlRetType = thisType.newPlsqlTypeName;
                        if(thisType.isArrayType == true){
                            javaRetType = "java.sql.Array";
                        } else{ 
                            javaRetType = "java.sql.Struct";
                        }
                    }
                    methodLineDefnReturnType += " RETURN " + plsqlRetType;
                    methodLineBodyPartReturnType += " return " + javaRetType;
                }

                // A PL/SQL declaration without parameters takes no parentheses, while the Java
                // signature in the call spec always needs them.
                if (!methodLineDefnArg.equals(""))
                    methodLineDefnArg = "(" + methodLineDefnArg + ")";
                methodLineBodyPartArg = "(" + methodLineBodyPartArg + ")";

                if (!callerStringArg.equals(""))
                    callerStringArg = "(" + callerStringArg + ")";

                String methodLineDefn = methodLineDefnName + methodLineDefnArg
                        + methodLineDefnReturnType;
                String methodLineBodyPart = methodLineBodyPartName + methodLineBodyPartArg
                        + methodLineBodyPartReturnType;
                String callerString = callerStringName + callerStringArg;                
                // The body entry repeats the declaration and appends the call spec, for example "
                // PROCEDURE OP(arg0 OBJ_ItemArray)\n as language java name
                // 'p.Svc.op(oracle.sql.ARRAY)';".
                String methodLineBody = methodLineDefn;

                methodLineDefn = methodLineDefn + ";";                
                methodLineBody = methodLineBody + "\n as language java name \'";
                methodLineBody = methodLineBody + methodLineBodyPart + "';";

                plsqlWrapperPackageDefn.add(methodLineDefn);
                plsqlWrapperPackageBody.add(methodLineBody);
                // Procedures store a null return type, because plsqlRetType is only set for
                // functions.
                this.configuration.operationHelper.put(callerStringName + callerStringArg, plsqlRetType);

                // String and byte[] functions get extra _Clob and _Blob entries that bind to the
                // matching Java variants, with CLOB or BLOB as the recorded return type.
                if (isFunction) {
                    if (retType == String.class) {
                        /**
                         * Generating Clob Functions
                         */
                        methodLineDefn = methodLineDefnName + "_Clob" + methodLineDefnArg + " RETURN CLOB";
                        methodLineBodyPart = methodLineBodyPartName + "_Clob" + methodLineBodyPartArg + " return java.sql.Clob";
                        callerString = callerStringName + "_Clob" + callerStringArg + " ";
                        methodLineBody = methodLineDefn;
                        methodLineDefn = methodLineDefn + ";";                        
                        methodLineBody = methodLineBody + "\n as language java name \'";
                        methodLineBody = methodLineBody + methodLineBodyPart  + "';";
                        plsqlWrapperPackageDefn.add(methodLineDefn);
                        plsqlWrapperPackageBody.add(methodLineBody);
                        this.configuration.operationHelper.put(callerString, "CLOB");
                        
                    } else if (retType.getName().equals("[B")) {
                        /**
                         * Generating Blob Functions
                         */
                        methodLineDefn = methodLineDefnName + "_Blob" + methodLineDefnArg + " RETURN BLOB";
                        methodLineBodyPart = methodLineBodyPartName + "_Blob" + methodLineBodyPartArg + " return java.sql.Blob";
                        callerString = callerStringName + "_Blob" + callerStringArg + " ";
                        methodLineBody = methodLineDefn;
                        methodLineDefn = methodLineDefn + ";";                        
                        methodLineBody = methodLineBody + "\n as language java name \'";
                        methodLineBody = methodLineBody + methodLineBodyPart  + "';";
                        plsqlWrapperPackageDefn.add(methodLineDefn);
                        plsqlWrapperPackageBody.add(methodLineBody);
                        this.configuration.operationHelper.put(callerString, "BLOB");
                    } 
                } 
            }
            
            /**
             * Adding the credential and certificate
             * procedures, which map directly onto
             * oracle.ojvmwcu.security.Utils
             */
            plsqlWrapperPackageDefn.add("PROCEDURE " + this.configuration.credProcedureName + "(usr VARCHAR2, pwd VARCHAR2);");
            plsqlWrapperPackageDefn.add("PROCEDURE " + this.configuration.grabAndSaveCertificateProcedureName + "(host VARCHAR2, port VARCHAR2);");
            
            plsqlWrapperPackageBody.add("PROCEDURE " + this.configuration.credProcedureName + "(usr VARCHAR2, pwd VARCHAR2) AS LANGUAGE java NAME ");
            plsqlWrapperPackageBody.add("\'oracle.ojvmwcu.security.Utils.setCredentials(java.lang.String, java.lang.String)\';");
            this.configuration.operationHelper.put(this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + "." + this.configuration.credProcedureName + "(VARCHAR2 user, VARCHAR2 Password)", null);
            
            plsqlWrapperPackageBody.add("PROCEDURE " + this.configuration.grabAndSaveCertificateProcedureName + "(host VARCHAR2, port VARCHAR2) AS LANGUAGE java NAME ");
            plsqlWrapperPackageBody.add("\'oracle.ojvmwcu.security.Utils.grabAndSaveCertificate(java.lang.String, java.lang.String)\';");
            this.configuration.operationHelper.put(this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + "." + this.configuration.grabAndSaveCertificateProcedureName + "(VARCHAR2 host, VARCHAR2 port)", null);
            
            /**
             * Ending the package body and specification 
             * with an end statement
             */
            
            plsqlWrapperPackageDefn.add("END " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + ";");
            plsqlWrapperPackageBody.add("END " + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + ";");
            plsqlWrapperPackageDefn.add("/");
            plsqlWrapperPackageBody.add("/");

            /**
             * Merging all needed content
             * to Webservice Wrapper Contents,
             * which is written to the
             * webservice wrapper file
             */
            this.configuration.webServiceWrapperContents.addAll(this.prePlsqlWrapper);
            this.configuration.webServiceWrapperContents.addAll(plsqlWrapperPackageDefn);
            this.configuration.webServiceWrapperContents.addAll(plsqlWrapperPackageBody);
            OjvmWCUUtils.writeToFile(fileName, this.configuration.webServiceWrapperContents, this.configuration);
            
        } catch(OjvmWCUException oe){
            throw oe;
        } catch (Exception e) {
            // Any non-OjvmWCUException failure becomes error 2.
            throw new OjvmWCUException(2, "Exception Generating wrappers", this.configuration, e);
        }
        return true;
    }//end of generatePLSQLWrappers
    
    @Override
    public Boolean generateWrappers() throws OjvmWCUException {
        this.configuration.OWCULogger.info("Generating Wrappers");
        
        /**
         * Set filenames and directory path.
         */
        String packagePath = this.getPackagePath();
        ArrayList<File> fileList = new ArrayList<File>();        
        // This class loader resolves the stub classes for reflection and for loading Holder and
        // element types.
        URLClassLoader generatedClassLoader = OjvmWCUUtils.getGeneratedClassLoader(this.configuration);
        
        // This call throws "Client Stub not Generated" when the package directory is missing.
        File[] directoryFileList = this.getGeneratedFiles(packagePath);
        
        String javaFileName = this.configuration.tmpDirectory
                + "/" + packagePath + "/"
                + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
                + ".java";
        String javaSrcKeepFileName = this.configuration.optionValue(OptionStrings.OUT_DIRECTORY) + "/"
                + packagePath + "/"
                + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME) + ".java";
        String javaClassName = this.configuration.tmpDirectory + "/"
                + packagePath + "/"
                + this.configuration.optionValue(OptionStrings.WEBSERVICE_NAME)
                + ".class";
        String jarFileName = this.configuration.getJarFileName();
        String plsqlWrapperName = this.configuration.getPlsqlWrapperName();

        /**
         * Parse Generated Class files.
         */
        this.configuration.OWCULogger.info("Parsing Generated Class Files");

        //Parsing Accessor Object
        this.configuration.OWCULogger.info("Generating Accessor Object");
        
        //Get the operations
        this.configuration.OWCULogger.info("Interpreting Webservice Operations");
        ArrayList<Method> operations = this.getOperationFunctions(generatedClassLoader, directoryFileList);

        /**
         * Generate the PLSQL Wrapper File
         */
        this.configuration.OWCULogger.info("Generating PLSQL Wrapper");
        this.generatePLSQLWrappers(operations, plsqlWrapperName,  generatedClassLoader);
        
        /**
         * Generate the Java source
         */
        this.configuration.OWCULogger.info("Generating Static Java Class");
        this.generateJavaSrc(operations, javaFileName, javaSrcKeepFileName,  generatedClassLoader);
        this.generateEnumJavaSrc(operations, packagePath, generatedClassLoader);        
        
        /**
         * Compile the java class source file of
         * the webservice against the temporary
         * directory and the given class path.
         */
        ArrayList<String> addClassPath = new ArrayList<String>();
        // CLASS_PATH is split on ";" after one trailing ";" is dropped. For "a.jar;b.jar;" the
        // compile path becomes [tmp/, a.jar, b.jar], with the temporary directory first.
        String acp = this.configuration.optionValue(OptionStrings.CLASS_PATH);
        if (acp.endsWith(";")) {
            acp = acp.substring(0, acp.length() - 1);
        }
        while (acp.contains(";")) {
            int indSC = acp.indexOf(";");
            addClassPath.add(acp.substring(0, indSC));
            acp = acp.substring(indSC + 1);
        }
        addClassPath.add(acp);
        String[] array = new String[addClassPath.size() + 1];
        array[0] = this.configuration.tmpDirectory + "/";
        for (int i = 1; i < array.length; i++) {
            array[i] = addClassPath.get(i - 1);
        }
        // A failed compile stops the run with error 2 before any jar is written.
        if (!OjvmWCUUtils.compileJavaClass(javaFileName, array, this.configuration)) {
            throw new OjvmWCUException(2, "Error in compiling the wrapper class", this.configuration, null);
        }
        // Only the compiled wrapper class is passed to createJar in fileList.
        fileList.add(new File(javaClassName));
        
        //Creating Jar file
        this.configuration.OWCULogger.info("Generating Jar files");
        Manifest manifest = new Manifest();
        // Manifest writes its main attributes only when Manifest-Version is present, so it is set
        // explicitly.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        JarOutputStream target;
        try {
            target = new JarOutputStream(new FileOutputStream(jarFileName), manifest);
        } catch (FileNotFoundException ex) {
            throw new OjvmWCUException(9, this.configuration, ex);
        } catch (IOException ex) {
            throw new OjvmWCUException(9, this.configuration, ex);
        }
        // The catalog properties are created before createJar runs.
        this.createCatalogProperties();
        OjvmWCUUtils.createJar(target, new File(this.configuration.tmpDirectory), this.configuration.tmpDirectory, fileList, this.configuration);

        try {
            // The jar stream is closed after createJar, and a close failure is reported as error
            // 9.
            target.close();
        } catch (IOException ex) {
            throw new OjvmWCUException(9, this.configuration, ex);
        }
        return true;
    }

    /**
     * getAccessorObject()
     * @param operation
     * @return String
     * @throws OjvmWCUException
     * 
     * This function uses java reflection to
     * find out from the file which contains
     * the WebServiceClient.
     * This file should have a function
     * whose return type is an WebService
     * Instance.
     * This webservice instance should have
     * the method which is called as the
     * web service function.
     * 
     * getAccessorObject returns a string
     * representation of this function to
     * call.
     */
    public String getAccessorObject(Method operation) throws OjvmWCUException{
        URLClassLoader cl = OjvmWCUUtils.getGeneratedClassLoader(this.configuration);
        File[] dir = this.getGeneratedFiles(this.getPackagePath());
        
        try {
            for (int fno = 0; fno < dir.length; fno++) {
                if (dir[fno].isFile() && dir[fno].getName().endsWith(".class")) {

                    // The class name is the file name without ".class", so "Svc_Service.class"
                    // becomes PACKAGE + ".Svc_Service".
                    String fileNameOnly = dir[fno].getName().substring(0, dir[fno].getName().indexOf(".class"));
                    String loadingClassName = this.configuration.optionValue(OptionStrings.PACKAGE) + "." + fileNameOnly;

                    Class webServiceClientClass = cl.loadClass(loadingClassName);
                    Annotation webServiceClientCl = webServiceClientClass.getAnnotation(WebServiceClient.class);
                    
                    if (webServiceClientCl != null) {
                        SecurityManager sm = System.getSecurityManager();
                        if (sm != null) {
                            sm.checkPermission(SecurityConstants.CHECK_MEMBER_ACCESS_PERMISSION);
                        }
                        OjvmWCUUtils.checkPackageAccess(webServiceClientClass);
                        
                        //Get the operations
                        Method[] classMethods = webServiceClientClass.getMethods();
                        
                        for (int i = 0; i < classMethods.length; i++) {
                            Method methodUnderConsideration = classMethods[i];

                            Annotation webEndPointMethod = methodUnderConsideration.getAnnotation(WebEndpoint.class);
                            if (webEndPointMethod != null && methodUnderConsideration.getParameterTypes().length == 0) {
                                /**
                                 * Check which of the functions we need to use
                                 */
                                String webServiceClassName = methodUnderConsideration.getReturnType().getName();

                                Class webServiceClass = cl.loadClass(webServiceClassName);                
                                Method[] webEndPoints = webServiceClass.getDeclaredMethods();
                                for(int j = 0 ; j < webEndPoints.length ; j++){
                                      if(operation.equals(webEndPoints[j])){
                                          String methodName = methodUnderConsideration.getName();
                                          String className = webServiceClientClass.getName();
                                          return "new " + className + "()." + methodName + "()";
                                      }
                                }
                            }
                        }
                    } 
                }
            }
            return "";
        } catch (ClassNotFoundException ce) {
            // A stub class that cannot be loaded is error 8, and any other failure is error 2.
            throw new OjvmWCUException(8,this.configuration, ce);
        } catch (Exception e) {
            throw new OjvmWCUException(2, "Get Accessor ", this.configuration, e);
        }
    }
    
      
    /**
     * Finds the name of the getter or setter of a field.
     * For a List field the getter is used as setter too.
     * 
     * @param ownerCls
     * @param thisFld
     * @param accessorOrSettor
     * @param cl
     * @return
     * @throws OjvmWCUException 
     */
    String getAccessorSetterMethodForField(Class ownerCls, Field thisFld, typeMethod accessorOrSettor, ClassLoader cl) throws OjvmWCUException {
        
            SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                sm.checkPermission(SecurityConstants.CHECK_MEMBER_ACCESS_PERMISSION);
            }
            OjvmWCUUtils.checkPackageAccess(ownerCls);
            
            Method[] methArr = ownerCls.getMethods();
            String currFieldName = thisFld.getName();
            
            // A leading underscore is dropped, so field "_value" is searched as "value".
            if(currFieldName.startsWith("_")){
                currFieldName = currFieldName.substring(1);
            }
            
            String type = "";
            // List fields are looked up with "get" even for the setter, since JAXB-style lists are
            // filled through the list their getter returns.
            if (accessorOrSettor == typeMethod.Accessor) {
                type = "get";
            } else if (accessorOrSettor == typeMethod.Settor
                    && thisFld.getType().getName().equalsIgnoreCase("java.util.List")) {
                type = "get";
            } else {
                type = "set";
            }

            // Names are compared case-insensitively against public methods, including inherited
            // ones, and the first match in getMethods order wins. An accessor also accepts "is",
            // so boolean field "active" matches getActive or isActive. If nothing matches, error
            // 15 is thrown.
            for (int i = 0; i < methArr.length; i++) {
                Method currMeth = methArr[i];
                if (currMeth.getName().equalsIgnoreCase(type + currFieldName)) {
                    return currMeth.getName();
                } else if(currMeth.getName().equalsIgnoreCase("is" + currFieldName) && accessorOrSettor == typeMethod.Accessor){
                    return currMeth.getName();
                }
            }
            throw new OjvmWCUException(15, "Problem finding Accessors", this.configuration, null);
    }
    
    /**
     * getActualObject()
     * @param paramName
     * @param fld
     * @return
     * 
     * The return is a string representing the
     * object after it has been converted to
     * proper java object data type.
     * 
     */
    String getActualObject(String paramName, Class fld){
        // Returns Java source text that converts a generic attribute value to the field's class.
        // Unmapped and non-NUMBER types are returned unchanged.
        String nameStr = DataTypeMapJ2P.get(fld.getName());

        if (nameStr == null) {
            return paramName;
        }

        // A NUMBER-mapped boolean is true for any nonzero value, so "OAN_x[0]" becomes
        // "(((java.math.BigDecimal)OAN_x[0]).intValue() != 0)".
        if (nameStr.equals("NUMBER") && (fld.equals(Boolean.class) || fld.equals(boolean.class))) {
            return "(((java.math.BigDecimal)" + paramName+ ").intValue() != 0)";
        } else if (nameStr.equals("NUMBER") && fld.equals(BigDecimal.class)) {
            return paramName;
        } else if (nameStr.equals("NUMBER")) {
            // Long and long keep 64 bits; every other NUMBER-mapped class is narrowed with
            // intValue().
            if (fld.equals(Long.class) || fld.equals(long.class)) {
                return "((java.math.BigDecimal)" + paramName+ ").longValue()";
            } else {
                return "((java.math.BigDecimal)" + paramName+ ").intValue()";
            }
        }
        return paramName;
    }
    
    /**
     * getArrayObjectConstructionCode()
     * @param arrayPlsqlType
     * @param ownerClass
     * @param ownerObjectName
     * @param newObjectName
     * @param plsqlObjectName
     * @param fieldOfClassWhichIsArray
     * @param fromInsideAnotherObj
     * @return
     * @throws OjvmWCUException 
     * 
     * This function builds the code for
     * converting an object from PL/SQL
     * land to java equivalent
     * in this function we are converting
     * a PL/SQL Array Object.
     */
    ArrayList<String> getArrayObjectConstructionCode(PlsqlType arrayPlsqlType, Class ownerClass, String ownerObjectName, String newObjectName, String plsqlObjectName, Field fieldOfClassWhichIsArray, Boolean fromInsideAnotherObj, ClassLoader cl) throws OjvmWCUException{
        ArrayList<String> retStr = new ArrayList<String>();
        
        String arrayActualTypeName = arrayPlsqlType.innerGenericClass.getName();
        Class arrayConvertedTypeName = getConvertedPlsqlClassName(arrayPlsqlType.innerGenericClass);
        String arrayTypeNameOnly = arrayPlsqlType.innerGenericClass.getSimpleName();

        //Naming Scheme for Variables in this function
        String tempArrayNameCreated = newObjectName + "_TA";
        String loopCountVarName = newObjectName + "_cnt";
        String newLoopObjName = newObjectName + "_" + arrayTypeNameOnly;
        
        
        // Inside an owner object, the list is fetched through the owner's getter and filled in
        // place. This is why List fields need no setter in getObjectConstructionCode.
        if(fromInsideAnotherObj){
            String getterFunction = this.getAccessorSetterMethodForField(ownerClass, fieldOfClassWhichIsArray, typeMethod.Accessor, cl);
            
            retStr.add("\t\t" + "java.util.List<" + arrayActualTypeName + "> " + newObjectName + 
                       " = ((" + ownerClass.getName().replaceAll("\\$", ".") + ")" + ownerObjectName +")." + getterFunction + "();");                
        } else {
            retStr.add("\t\t" + "java.util.List<" + arrayActualTypeName + "> " + newObjectName + 
            " = new java.util.ArrayList<" + arrayActualTypeName + ">();");
        }
        
        String typeCorresponding = DataTypeMapJ2P.get(arrayActualTypeName);
        String loopSpecificVarName = newObjectName + "LTV";

        // Complex elements find their object type by comparing classInfo with the element type of
        // the VARRAY. Each element is then converted by getObjectConstructionCode inside the loop
        // body.
        if (typeCorresponding == null || typeCorresponding.equalsIgnoreCase("")) {
            /**
             * Writing code for converting and filling an array of objects 
             */
            retStr.add("\t\tObject[] " + tempArrayNameCreated + " = (" + plsqlObjectName + "==null)?" + "new Object[0]:((Object[])((oracle.sql.ARRAY)" + plsqlObjectName + ").getArray());");
            retStr.add("\n\t\tfor(int " + loopCountVarName + " = 0" + "; " + loopCountVarName + " < " + tempArrayNameCreated + ".length; " + loopCountVarName + "++){");
            retStr.add("\t\tObject " + loopSpecificVarName + " = " + tempArrayNameCreated + "[" + loopCountVarName + "];");
                    PlsqlType typeFromTypeListOfInnerArrayType = null;
                    for (int i = 0; i < this.typeArrayList.size(); i++) {
                        if (this.typeArrayList.get(i).classInfo.equals(arrayPlsqlType.innerGenericType.classInfo)) {
                            typeFromTypeListOfInnerArrayType = this.typeArrayList.get(i);
                            break;
                        }
                    }
             ArrayList<String> objConstr = getObjectConstructionCode(typeFromTypeListOfInnerArrayType, loopSpecificVarName, newLoopObjName, false, null, typeFromTypeListOfInnerArrayType.classInfo, null, cl);
            for(int j = 0 ; j < objConstr.size() ; j++){
                retStr.add(objConstr.get(j));
            }
            retStr.add("");
        } else {
            /**
             * Writing the java code for converting and filling an array of primitive data type.
             */
            String actualVar;
            // String elements are read as an array of the element's converted class. Other mapped
            // elements are read as BigDecimal[]. A null ARRAY gives an empty array.
            if(arrayActualTypeName.equals("java.lang.String")){
                retStr.add("\t\t" + arrayConvertedTypeName.getName() + "[] " + tempArrayNameCreated + " = (" + plsqlObjectName + "==null)?" + "new " + arrayConvertedTypeName.getName() + "[0]:((" + 
                arrayConvertedTypeName.getName() + "[])((oracle.sql.ARRAY)" + plsqlObjectName + ").getArray());");

                retStr.add("\n\t\tfor(int " + loopCountVarName + " = 0" + "; " + loopCountVarName + " < " + tempArrayNameCreated + ".length; " + loopCountVarName + "++){");
                actualVar = tempArrayNameCreated + "[" + loopCountVarName + "]";
            } else {
                retStr.add("\n\t\tjava.math.BigDecimal[] " + tempArrayNameCreated + " = (" + plsqlObjectName + "==null)?" + "new java.math.BigDecimal[0]:((java.math.BigDecimal[]) ((oracle.sql.ARRAY)" + plsqlObjectName + ").getArray());");
                retStr.add("\n\t\tfor(int " + loopCountVarName + " = 0; " + loopCountVarName + " < " + tempArrayNameCreated + ".length; " + loopCountVarName + "++){");
                actualVar = tempArrayNameCreated + "[" + loopCountVarName + "]";
            }
            // Each element goes through getActualObject, so an Integer element becomes
            // "((java.math.BigDecimal)X_TA[X_cnt]).intValue()".
            String convertedActualObject = getActualObject(actualVar , arrayPlsqlType.innerGenericClass);
                        
            retStr.add("\t\t" + arrayActualTypeName + " " + loopSpecificVarName + " = " + convertedActualObject + ";");           
            
            // Scalar elements are added through the loop variable itself.
            newLoopObjName = loopSpecificVarName;
        }
        // Both branches opened a for loop, which these two lines fill and close.
        retStr.add("\t\t\t" + newObjectName + ".add(" + newLoopObjName + ");");
        retStr.add("\t\t}");
        
        return retStr;
    }
    
    /**
     * Integer is replaced with BigDecimal, and every other class is returned unchanged.
     */
    Class getConvertedPlsqlClassName(Class thisClass) throws OjvmWCUException{
        if (thisClass.getName().equalsIgnoreCase("java.lang.Integer")) {
            try {
                return Class.forName("java.math.BigDecimal");
            } catch (ClassNotFoundException cnfEx) {
                throw new OjvmWCUException(16, this.configuration, cnfEx);
            }
        }
        return thisClass;
    }
    
    /**
     * getFullTypeName()
     * @param type
     * @return String
     * 
     * This function is used to get
     * subtypes of defined non abstract
     * data types.
     * 
     * For example if it is a number then
     * get NUMBER(10).
     * Similarly if it is VARCHAR2 then
     * get VARCHAR2(100), and if it is RAW
     * then get RAW(2000), its SQL maximum
     */
    String getFullTypeName(String type) {
        if (type.equals("NUMBER")) {
            return "NUMBER(10)";
        } else if (type.equals("VARCHAR2")) {
            return "VARCHAR2(100)";
        } else if (type.equals("RAW")) {
            return "RAW(2000)";
        } else {
            // Mapped types other than NUMBER, VARCHAR2 and RAW keep the text of their mapping.
            return type;
        }
    }
    
    
    /**
     * Lists the stub package directory under the temporary directory, or throws error 2 if it is
     * absent. listFiles gives no guaranteed order.
     */
    File[] getGeneratedFiles(String packagePath) throws OjvmWCUException{
        File directory = new File(this.configuration.tmpDirectory + "/" + packagePath);
        if (!directory.exists()) {
            throw new OjvmWCUException(2, "Client Stub not Generated", this.configuration, null);
        }        
        return directory.listFiles();
    }
    
    Class getGenericClassFromGenericType(Type typeName, ClassLoader customClassLoader) throws OjvmWCUException{
        // typeName must be parameterized, and a raw List makes this cast throw. The first type
        // argument's text, such as "class a.Item", is cut after the first space to get "a.Item",
        // which is then loaded and initialised through the given loader.
        ParameterizedType pType =  (ParameterizedType)typeName;
        String retTypeString = pType.getActualTypeArguments()[0].toString();
        String genericClassName = retTypeString.substring(retTypeString.indexOf(" ") + 1);
        try {
            return Class.forName(genericClassName, Boolean.TRUE, customClassLoader);
        } catch (ClassNotFoundException cnfEx) {
            throw new OjvmWCUException(16, this.configuration, cnfEx);
        }
    }
    
    /**
     * getNewPlsqlTypeName()
     * @param typeName
     * @return String
     * 
     * This function uses typeName
     * to generate a new name for the
     * PLSQL object type.
     * 
     * It does so first by:
     *  i.  If the java type name is
     *      >= 25 in length, then
     *      find all the capital letters
     *  ii. If the string is still
     *      >= 25 in length, truncate
     *      characters beyond length
     *      25.      
     */
    String getNewPlsqlTypeName(String typeName) {
        // A leading underscore moves to the end, so "_Item" becomes "Item_".
        String plsqlTypeName = typeName;

        // remove first _ in the class name
        if (typeName.startsWith("_"))
            plsqlTypeName = typeName.substring(1) + "_";

        // if the type name is still more than 25 chars long
        // try to find out capital chars and make it
        if (plsqlTypeName.length() >= 25) {
            // A 27-character name such as "VeryLongComplexTypeNameHere" keeps only its capitals,
            // giving "VLCTNH". A name that is still 25 or more characters is then cut to 25.
            char[] charArr = plsqlTypeName.toCharArray();

            String newStr = "";
            for (int i = 0; i < charArr.length; i++) {
                if (Character.isUpperCase(charArr[i])) {
                    newStr = newStr + charArr[i];
                }
            }
            plsqlTypeName = newStr;
        }

        // if still more than 25 chars long give first 25 chars from left
        if (plsqlTypeName.length() >= 25)
            plsqlTypeName = plsqlTypeName.substring(0, 25);

        // compare the name from list
        // if it is OK then assign
        // else try to append a digit next to the type name
        // and repeat the same process again
        Boolean findNew = true;
        Boolean varMod = false;
        String addNoTypeName = plsqlTypeName;
        int no = 1;
        while (findNew) {
            varMod = false;
            // Clashes are checked case-insensitively against every registered type name. Each
            // clash appends to the name that was already suffixed, so a second clash turns "Item"
            // into "Item_1_2", not "Item_2".
            // Registered names carry the "OBJ_" prefix, so the candidate is compared with it.
            for (int i = 0; i < typeArrayList.size(); i++) {
                if (typeArrayList.get(i).newPlsqlTypeName
                        .equalsIgnoreCase(plsqlTypeName.startsWith("OBJ_") ? plsqlTypeName : "OBJ_" + plsqlTypeName)) {
                    plsqlTypeName = plsqlTypeName + "_" + no;
                    no++;
                    varMod = true;
                    break;
                }
            }
            if (varMod == false)
                break;
        }

        // The "OBJ_" prefix is added once, after all clash suffixes, so "Item" with one clash
        // becomes "OBJ_Item_1".
        if (!plsqlTypeName.startsWith("OBJ_"))
            plsqlTypeName = "OBJ_" + plsqlTypeName;
        return plsqlTypeName;
    }
    
    
    
    /**
     * getObjectConstructionCode()
     * @param plsqlTypeToBeCreated
     * @param plsqlObjectName
     * @param objectNameToBeCreated
     * @param createArrayInsideObject
     * @param fieldOfClass
     * @param ownerClass
     * @param ownerObjectName
     * @return ArrayList<String>
     * 
     * This function builds the code for
     * converting an object from PL/SQL
     * land to java equivalent
     * 
     * This time this is done recursively.
     * 
     * First, try to check for the type
     * of the object passed. If the object
     * is an array then call the array function.
     * If not try to create the object.
     * 
     * In this function we are converting
     * a PL/SQL Complex Type.
     * 
     * 1. Create the object with its default
     *    constructor.
     *    NOTE: If the class is abstract
     *    the construction line is written
     *    commented out.
     * 
     * 2. Iterate over all the fields and fill
     *    each one with its setter.
     * 
     */
    ArrayList<String> getObjectConstructionCode(PlsqlType plsqlTypeToBeCreated, String plsqlObjectName , String objectNameToBeCreated, Boolean createArrayInsideObject, Field fieldOfClass, Class ownerClass, String ownerObjectName, ClassLoader cl) throws OjvmWCUException{
        ArrayList<String> retStr = new ArrayList<String>();
        // Arrays are delegated to getArrayObjectConstructionCode. Only object types reach the
        // field loop below, since array types have null fields.
        if(plsqlTypeToBeCreated.isArrayType == true){
            ArrayList<String> arrCre = getArrayObjectConstructionCode(plsqlTypeToBeCreated, ownerClass, ownerObjectName, objectNameToBeCreated, plsqlObjectName, fieldOfClass, createArrayInsideObject, cl);
            for(int i = 0 ; i < arrCre.size() ; i++){
                retStr.add(arrCre.get(i));
            }
        } else {
            String currentClassOfObjectToBeCreated = plsqlTypeToBeCreated.classInfo.getName().replaceAll("\\$", ".");
            // The attribute array is named "OAN_" plus the object name, made unique per method.
            String objectArrayName = getUnUsedVariableName("OAN_" + objectNameToBeCreated);
            
            Annotation enumAnnotation = plsqlTypeToBeCreated.classInfo.getAnnotation(XmlEnum.class);
            // An enum type reads its constant's text from attribute 0 and calls valueOf on the
            // enum's simple name.
            if (enumAnnotation != null) {
                retStr.add("\t\t" + currentClassOfObjectToBeCreated + " " + objectNameToBeCreated + ";");
                retStr.add("\t\tObject[] " + objectArrayName + " = VerifyClass((oracle.sql.STRUCT)" + plsqlObjectName + ", \"" + currentClassOfObjectToBeCreated + "Class\");");
                retStr.add("\t\t" + objectNameToBeCreated + " = " + plsqlTypeToBeCreated.classInfo.getSimpleName() + ".valueOf((java.lang.String)" + objectArrayName + "[0]);");
            } else {
                /**
                 * An abstract class has no usable
                 * default constructor, so its
                 * construction line is commented out.
                 */
                if(Modifier.isAbstract(plsqlTypeToBeCreated.classInfo.getModifiers())){
                    retStr.add("\t\t//" + currentClassOfObjectToBeCreated + " " + objectNameToBeCreated + " = new " + 
                    currentClassOfObjectToBeCreated + "();");  
                } else {
                    retStr.add("\t\t" + currentClassOfObjectToBeCreated + " " + objectNameToBeCreated + " = new " + 
                    currentClassOfObjectToBeCreated + "();");    
                }                              
                retStr.add("\t\tObject[] " + objectArrayName + " = VerifyClass((oracle.sql.STRUCT)" + plsqlObjectName + ", \"" + currentClassOfObjectToBeCreated + "\");");
                FieldMap fieldsInClass = plsqlTypeToBeCreated.fields;
                // Attribute i of the STRUCT is assigned to fields.getField(i). For an int field
                // "count" at index 1, this emits "Class_arg0.setCount((int)" followed by
                // getActualObject's text for OAN_Class_arg0[1] and ");".
                for (int i = 0 ; i < fieldsInClass.size() ;i++){
                    String ObjectArrayWithFieldIndex = objectArrayName + "[" + i + "]";
                    Field currentFieldOfObject = fieldsInClass.getField(i);
                    
                    String currentFieldObjectName = currentFieldOfObject.getType()
                            .getName()
                            .replaceAll("\\$", ".");
                    if (currentFieldObjectName
                            .equals("[B")) {
                        currentFieldObjectName = "byte[]";
                    }
                    String newObjectsName = getUnUsedVariableName(objectNameToBeCreated + "_" + currentFieldOfObject.getName());
                    String correspondingPlsqlTypeName = DataTypeMapJ2P.get(currentFieldOfObject.getType().getName());
                    
                    // Complex fields first recurse with the owner class and object name, so that
                    // the nested object exists, or the owner's list is filled, before the setter
                    // line is emitted.
                    if(correspondingPlsqlTypeName == null || correspondingPlsqlTypeName.equals("")){   
                        //If the inner type is a complex class, we need to rerun function
                        //using the matching type already in the type list
                        for(int j = 0 ; j < typeArrayList.size() ; j++){
                            PlsqlType currentPlsqlType = typeArrayList.get(j);
                            if( checkClassAndType(currentPlsqlType, currentFieldOfObject, cl)){
                                ArrayList<String> objConstCode = getObjectConstructionCode(currentPlsqlType, ObjectArrayWithFieldIndex, newObjectsName, true, currentFieldOfObject, plsqlTypeToBeCreated.classInfo, objectNameToBeCreated, cl);
                                for(int k = 0 ; k < objConstCode.size() ; k++){
                                    retStr.add(objConstCode.get(k));
                                }
                                break;
                            }
                        }
                        // List fields are skipped here, because the recursive call already filled
                        // the list returned by the owner's getter.
                        if (!currentFieldOfObject.getType().getName().equalsIgnoreCase("java.util.List")) {
                            String settorMethodName = getAccessorSetterMethodForField(plsqlTypeToBeCreated.classInfo , currentFieldOfObject, typeMethod.Settor, cl);

                            if (Modifier.isAbstract(currentFieldOfObject.getType()
                                    .getModifiers())) {
                                // An XMLGregorianCalendar is rebuilt from element 0 of the
                                // attribute array that the recursive call declared for the field,
                                // parsed with the pattern "yyyy-MM-dd hh:mm:ss". Any parse or
                                // factory exception sets the field to null.
                                if (currentFieldObjectName.equalsIgnoreCase("javax.xml.datatype.XMLGregorianCalendar")) {
                                    retStr.add("\t\ttry{");
                                    retStr.add("\t\t\tjava.lang.String str_" + newObjectsName + " = (java.lang.String)OAN_" + newObjectsName + "[0];");
                                    retStr.add("\t\t\tjava.text.DateFormat for_" + newObjectsName + " = new java.text.SimpleDateFormat(\"yyyy-MM-dd hh:mm:ss\");");
                                    retStr.add("\t\t\tjava.util.Date date_" + newObjectsName + " = for_" + newObjectsName + ".parse(str_" + newObjectsName + ");");
                                    retStr.add("\t\t\tjava.util.GregorianCalendar cal_" + newObjectsName + "= new java.util.GregorianCalendar();");
                                    retStr.add("\t\t\tcal_" + newObjectsName + ".setTime(date_" + newObjectsName + ");");
                                    retStr.add("\t\t\t" + objectNameToBeCreated + "." + settorMethodName + "((javax.xml.datatype.XMLGregorianCalendar)javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendar(cal_" + newObjectsName + "));");
                                    retStr.add("\t\t}");
                                    retStr.add("\t\tcatch(Exception e){");
                                    retStr.add("\t\t\t" + objectNameToBeCreated + "." + settorMethodName + "(null);");
                                    retStr.add("\t\t}");
                                } else {
                                    // Other abstract field types are set from the recursive call's
                                    // attribute array, cast to the field type.
                                    retStr.add("\t\t" + objectNameToBeCreated + "." + settorMethodName
                                            + "((" + currentFieldObjectName
                                            + ")" + "OAN_" + newObjectsName + ");");
                                }
                            } else {
                                retStr.add("\t\t" + objectNameToBeCreated + "." + settorMethodName + "(" +
                                newObjectsName + ");");
                            }
                        }
                    } else {
                        // Mapped fields are converted with getActualObject and then cast to the
                        // field's declared type.
                        String convertedJavaValue = getActualObject(ObjectArrayWithFieldIndex, currentFieldOfObject.getType());
                        String settorMethodName = getAccessorSetterMethodForField(plsqlTypeToBeCreated.classInfo, currentFieldOfObject, typeMethod.Settor, cl);                        
                        retStr.add("\t\t" + objectNameToBeCreated + "." + settorMethodName + "((" + currentFieldObjectName + ")" + convertedJavaValue + ");");
                    }
                }
            }
        }
          
        return retStr;
    }
    
    
    @Override
    public ArrayList<Method> getOperationFunctions(ClassLoader cl, File[] dir) throws OjvmWCUException{
        ArrayList<Method> retMethodList = new ArrayList<Method>();
        try {
            for (int fno = 0; fno < dir.length; fno++) {
                if (dir[fno].isFile() && dir[fno].getName().endsWith(".class")) {

                    String fileNameOnly = dir[fno].getName().substring(0,
                            dir[fno].getName().indexOf(".class"));
                    String loadingClassName = this.configuration
                            .optionValue(OptionStrings.PACKAGE) + "." + fileNameOnly;

                    Class loadedClass = cl.loadClass(loadingClassName);
                    Annotation webServiceClass = loadedClass
                            .getAnnotation(WebService.class);
                    if (webServiceClass != null) {
                        SecurityManager sm = System.getSecurityManager();
                        if (sm != null) {
                            sm.checkPermission(SecurityConstants.CHECK_MEMBER_ACCESS_PERMISSION);
                        }
                        OjvmWCUUtils.checkPackageAccess(loadedClass);
                        //Get the operations
                        Method[] classMethods = loadedClass.getMethods();
                        for (int i = 0; i < classMethods.length; i++) {
                            Method methodUnderConsideration = classMethods[i];

                            Annotation webMethodMethod = methodUnderConsideration
                                    .getAnnotation(WebMethod.class);
                            if (webMethodMethod != null) {
                                retMethodList.add(methodUnderConsideration);
                            }
                        }
                    }
                }
            }
            return retMethodList;    
        } catch(ClassNotFoundException cnfe){
            throw new OjvmWCUException(7,"Get operation", this.configuration, cnfe);
        }
    }
    
    /**
    * The package name with "." replaced by "/"
    * @return String
    */
    String getPackagePath(){
        String packagePath = this.configuration.optionValue(OptionStrings.PACKAGE);
        // "a.b.c" becomes "a/b/c".
        return packagePath.replaceAll("\\.", "/");
    }
        
    /**
     * @param retPlsqlType
     * @param retObjName
     * @param newObjectName
     * @param isInnerRetObjCreation
     * @return
     * @throws OjvmWCUException 
     * 
     * Builds the code converting a java list
     * into a PL/SQL array; complex elements
     * are converted one by one.
     */
    ArrayList<String> getPlsqlArrayReturnObjectCode(PlsqlType retPlsqlType, String retObjName, String newObjectName, Boolean isInnerRetObjCreation, String connObjName, ClassLoader cl) throws OjvmWCUException{
        ArrayList<String> retStr = new ArrayList<String>();
        
        String retObjArrayName = getUnUsedVariableName("ORA_" + retObjName);
        String loopCountName = "LC_" + retObjName;

        retStr.add("\t\t" + "Object[] " + retObjArrayName + " = new Object[" + retObjName + ".size()];");            
        retStr.add("\n\t\tfor(int " + loopCountName + " = 0; " + loopCountName + " < " + retObjName + ".size(); " + loopCountName + "++){");
        
        Class typeClassOfArray = retPlsqlType.innerGenericClass;
        String mappedName = DataTypeMapJ2P.get(typeClassOfArray.getName());
        
        if (mappedName == null || mappedName.equalsIgnoreCase("")) {
            PlsqlType complexPlsqlTypeOfArray = null;
            // Each complex element is converted into a Struct named, for example, "retObj_Item",
            // which is then stored in the array slot.
            String newNameForObjectCreated = retObjName + "_" + typeClassOfArray.getSimpleName();            
            for (int j = 0; j < this.typeArrayList.size(); j++) {
                if (typeClassOfArray.equals(this.typeArrayList.get(j).classInfo)) {
                    complexPlsqlTypeOfArray = this.typeArrayList.get(j);
                    break;
                }
            }

            String loopObjectName = getUnUsedVariableName("LO_" + newObjectName);
            Annotation enumAnnotation = complexPlsqlTypeOfArray.classInfo.getAnnotation(XmlEnum.class);
            // Enum elements are wrapped in their "<Name>Class" holder, because the struct code for
            // enums reads getValue() at the top level.
            if (enumAnnotation != null) {
                retStr.add("\t\t\t" + complexPlsqlTypeOfArray.classInfo.getSimpleName() + "Class " + loopObjectName + " = new " + complexPlsqlTypeOfArray.classInfo.getSimpleName() + "Class();");
                retStr.add("\t\t\t" + loopObjectName + ".setValue(" + retObjName + ".get(" + loopCountName + ").name());");
            } else {
                retStr.add("\t\t\t" + complexPlsqlTypeOfArray.classInfo.getName() + " " + loopObjectName + " = " + retObjName + ".get(" + loopCountName + ");");
            }
            ArrayList<String> objCre = getPlsqlReturnObjectCode(complexPlsqlTypeOfArray, loopObjectName, null, newNameForObjectCreated, false, null, null, connObjName, cl);        
            for(int k = 0 ; k < objCre.size() ; k++){
                retStr.add(objCre.get(k));
            }

            retStr.add("\t\t\t" + retObjArrayName + "["  + loopCountName + "] = " + newNameForObjectCreated + ";");
        } else {
            retStr.add("\t\t\t" + retObjArrayName + "["  + loopCountName + "] = " + retObjName + ".get(" + loopCountName + ");");
        }
        retStr.add("\t\t}");
        // The type name is upper-cased because unquoted PL/SQL type names are stored in upper
        // case.
        retStr.add("\t\t" + "java.sql.Array " + newObjectName + " = (" + "(oracle.jdbc.OracleConnection)" + connObjName + ")" + ".createARRAY(\"" + retPlsqlType.newPlsqlTypeName.toUpperCase() + "\", " + retObjArrayName + ");");
        return retStr;
    }    

    /**
     * getPlsqlReturnObjectCode()
     * @param returnPlsqlType
     * @param returnObjectName
     * @param retObjAccessorMethodName
     * @param newObjectName
     * @param isInnerReturnObjectCreation
     * @param innerFieldObject
     * @return 
     * @throws OjvmWCUException 
     * 
     * This function creates the needed code for
     * converting a java object to its 
     * respective plsql object equivalent.
     * 
     * This is done by using java reflection 
     * and accessing each field and checking
     * for standard type if found then we
     * can directly place that in a plsql
     * result object container.
     * 
     * Otherwise, the complex type is as
     * usual dealt as recursively with a fresh
     * call to getPlsqlReturnObjectCode and 
     * after the new object is created then
     * we place that newly created object 
     * container in the field of the current
     * object.
     */
    ArrayList<String> getPlsqlReturnObjectCode(PlsqlType returnPlsqlType, String returnObjectName, String retObjAccessorMethodName, String newObjectName,
        Boolean isInnerReturnObjectCreation, Field innerFieldObject, Class ownerClass, String connObjName, ClassLoader cl) throws OjvmWCUException {
        ArrayList<String> retStr = new ArrayList<String>();
        if(returnPlsqlType.isArrayType == true){
            String tempNewObjName = newObjectName;
            ArrayList<String> fromObj = null;

            if(isInnerReturnObjectCreation){
                    String getterFunction =  getAccessorSetterMethodForField(ownerClass, innerFieldObject, typeMethod.Accessor, cl);                            
                    tempNewObjName = getUnUsedVariableName("TO_" + newObjectName);
                    if(retObjAccessorMethodName != null && !retObjAccessorMethodName.isEmpty()){
                        retStr.add("\t\t" + "java.util.List<" + returnPlsqlType.innerGenericClass.getName() + "> " + tempNewObjName + " = " + retObjAccessorMethodName + ";");    
                    } else {
                        retStr.add("\t\t" + "java.util.List<" + returnPlsqlType.innerGenericClass.getName() + "> " + tempNewObjName + " = " + returnObjectName + "." + getterFunction + "();");                
                    }
                    returnObjectName = newObjectName;
                    
                    fromObj = getPlsqlArrayReturnObjectCode(returnPlsqlType, tempNewObjName, newObjectName, isInnerReturnObjectCreation, connObjName, cl);                                
            } else {
                fromObj = getPlsqlArrayReturnObjectCode(returnPlsqlType, returnObjectName, newObjectName, isInnerReturnObjectCreation, connObjName, cl);            
            }
            
            for(int i = 0 ; i < fromObj.size() ; i++){
                retStr.add(fromObj.get(i));
            }
        } else {
            // Nested calls all pass the same returnObjectName, so a random suffix keeps their
            // attribute-array names apart. A negative draw is negated, since the number becomes
            // part of a Java variable name.
            long random = new Random(System.nanoTime()).nextLong();
            if(random < 0){
                random = random * -1;
            }
            String objectArrayNameCreated = "OR_" + returnObjectName + "_" + random;

            Annotation enumAnnotation = returnPlsqlType.classInfo.getAnnotation(XmlEnum.class);
            // An enum value is read with name() from the accessor expression when nested, or with
            // getValue() from the holder at the top level.
            if (enumAnnotation != null) {
                retStr.add("\t\tObject[] " + objectArrayNameCreated + " = new Object[1];");
                if (retObjAccessorMethodName != null) {
                    retStr.add("\t\t" + objectArrayNameCreated + "[0] = (Object)" + retObjAccessorMethodName + ".name();");
                } else {
                    retStr.add("\t\t" + objectArrayNameCreated + "[0] = (Object) " + returnObjectName + ".getValue();");
                }
            } else {
                if (returnPlsqlType.newPlsqlTypeName.equalsIgnoreCase("OBJ_XMLGREGORIANCALENDAR")) {
                    retStr.add("\t\tObject[] " + objectArrayNameCreated + " = new Object[1];");
                    retStr.add("\t\t" + objectArrayNameCreated + "[0]=(Object)" + retObjAccessorMethodName + ";");
                } else {
                    retStr.add("\t\tObject[] " + objectArrayNameCreated + " = new Object[" + 
                             returnPlsqlType.fields.size() + "];");
                }
                
                // Mapped fields are read through the accessor expression when nested, or through
                // the variable at the top level. Complex fields recurse with the accessor
                // expression extended by the getter. For a.Person with fields name and address,
                // this emits OR_retObj_N[0] = retObj.getName(), the nested code for
                // "retObj.getAddress()" producing retObj_address, and then OR_retObj_N[1] =
                // retObj_address.
                for (int i = 0; i < returnPlsqlType.fields.size(); i++) {
                    Field currField = returnPlsqlType.fields.getField(i);
                    Class currFieldClass = currField.getType();
                    String mappedTypeName = DataTypeMapJ2P.get(currFieldClass.getName());
                    String accessorMethodName = getAccessorSetterMethodForField(returnPlsqlType.classInfo, currField, typeMethod.Accessor, cl);
                    
                    if (mappedTypeName != null && !mappedTypeName.equalsIgnoreCase("")) {
                        if (retObjAccessorMethodName != null && !retObjAccessorMethodName.isEmpty()) {
                            retStr.add("\t\t" + objectArrayNameCreated + "[" + i + "] = (Object)" + retObjAccessorMethodName + "." + accessorMethodName + "();");    
                        } else {
                            retStr.add("\t\t" + objectArrayNameCreated + "[" + i + "] = (Object)" + returnObjectName + "." + accessorMethodName + "();");
                        }                                                                       
                    } else {
                        PlsqlType currFieldPlsqlType = this.getPlsqlTypeFromTypeArrayOf(currField, cl);
                        String newRetObjName = getUnUsedVariableName(returnObjectName + "_" + currField.getName());
                        ArrayList<String> newObjCode;
                        if (retObjAccessorMethodName != null && !retObjAccessorMethodName.isEmpty()) {
                            newObjCode = getPlsqlReturnObjectCode(currFieldPlsqlType, returnObjectName, retObjAccessorMethodName + "." + accessorMethodName + "()" , newRetObjName, true, currField, returnPlsqlType.classInfo, connObjName, cl);
                        } else {
                            newObjCode = getPlsqlReturnObjectCode(currFieldPlsqlType, returnObjectName, returnObjectName + "." + accessorMethodName + "()" , newRetObjName, true, currField, returnPlsqlType.classInfo, connObjName, cl);
                        }
                        for(int j = 0 ; j < newObjCode.size() ; j++){
                            retStr.add(newObjCode.get(j));
                        }
                        retStr.add("\t\t" + objectArrayNameCreated + "[" + i + "] = (Object)" + newRetObjName + ";");                    
                    }
                }
            }
            
            // The Struct is built on connObjName with the upper-cased type name and the filled
            // attribute array.
            retStr.add("\t\t" + "java.sql.Struct " + newObjectName + " = " + connObjName + ".createStruct(\"" + 
             returnPlsqlType.newPlsqlTypeName.toUpperCase() + "\", " + objectArrayNameCreated + ");");
        }

        return retStr;
    }
    
    /**
     * Returns the registered type for a field, matching List fields by element class and other
     * fields by class. It returns null when nothing matches.
     */
    PlsqlType getPlsqlTypeFromTypeArrayOf(Field currentField, ClassLoader cl) throws OjvmWCUException{
        Class thisClass = currentField.getType();
        if(thisClass.getName().equalsIgnoreCase("java.util.List")){
            Class genericClassIfList = this.getGenericClassFromGenericType(currentField.getGenericType(), cl);

            for(int i = 0 ; i < this.typeArrayList.size() ; i++){
                if(this.typeArrayList.get(i).isArrayType == true 
                && this.typeArrayList.get(i).innerGenericClass.equals(genericClassIfList)){
                    return this.typeArrayList.get(i);
                }
            }
        } else {
            for(int i = 0 ; i < this.typeArrayList.size() ; i++){
                if(this.typeArrayList.get(i).classInfo.equals(thisClass)){
                    return this.typeArrayList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * "a.b.Item" gives "Item". A name with no dot, or one ending in a dot, gives "Error".
     */
    String getSimpleNameFromCanonicalName(String canonicalName) {
        if (canonicalName.contains(".")
                && canonicalName.lastIndexOf('.') < canonicalName.length() - 1) {
            return canonicalName.substring(canonicalName.lastIndexOf('.') + 1);
        } else {
            return "Error";
        }
    }
	
    /**
     * The first request for a name returns it unchanged, and later requests return name_1, name_2
     * and so on. Only the proposed base names are tracked, not the suffixed names returned.
     */
    public String getUnUsedVariableName(String proposedVariableName) {
        if (this.usedVariableNames.containsKey(proposedVariableName)) {
            int count = this.usedVariableNames.get(proposedVariableName);
            this.usedVariableNames.put(proposedVariableName, (count + 1));
            return proposedVariableName + "_" + count;
        } else {
            this.usedVariableNames.put(proposedVariableName, 1);
            return proposedVariableName;
        }
    }
    
    /**
     * runJAXTool()
     * @return
     * @throws OjvmWCUException
     * 
     * Runs the configured JAX-WS tool (wsimport)
     * in a subprocess to get the client stubs
     */
    @Override
    public Boolean runJAXTool() throws OjvmWCUException{
        this.configuration.OWCULogger.info("Generating Client Stubs");
        
        /**
         * Print out the run JAXWS command
         */
        if(this.configuration.OWCULogger.getLevel() == Level.FINE){
            // At FINE level, the command is logged as its arguments joined by spaces.
            String command = "";
            for(int k = 0 ; k < this.configuration.jaxInputArgs.size() ; k++){
                command += this.configuration.jaxInputArgs.get(k) + " ";
            }
            this.configuration.OWCULogger.info(command);
        }
        
        try {
            /**
             * Start creating a
             * new subprocess to 
             * execute the tool.
             */
            ProcessBuilder jaxwsProcess = new ProcessBuilder(this.configuration.jaxInputArgs);
            // wsimport writes its messages, errors included, to standard output, so the two
            // streams are read as one.
            jaxwsProcess.redirectErrorStream(true);
            Process p = jaxwsProcess.start();
            
            /**
             * This is required to check if there
             * was an error in running wsimport tool.
             * Which most often occurs if wsdl is not
             * accessible.
             */
            InputStream err = p.getInputStream();
            BufferedReader ebr = new BufferedReader(new InputStreamReader(err));
            
            if (this.configuration.OWCULogger.getLevel() == Level.FINE) {
                this.configuration.OWCULogger.info("JAX-WS Output");
            }
            // Every line is checked, and only a WSDL parse failure fails the run here. Other
            // wsimport errors show up later, for example as a missing stub directory.
            String errorLine;
            while ((errorLine = ebr.readLine()) != null) {
                if (errorLine.contains("Failed to parse the WSDL")) {
                    this.configuration.OWCULogger.severe(errorLine);
                    // The subprocess is destroyed before error 4 is thrown, so it does not outlive
                    // the failed run.
                    p.destroy();
                    throw new OjvmWCUException(4, "Error running wsimport tool", this.configuration, null);
                }
                // The output is logged only at FINE level.
                if (this.configuration.OWCULogger.getLevel() == Level.FINE) {
                    this.configuration.OWCULogger.info(errorLine);
                }
            }
            
            /**
             * Wait for the web-service client
             * stub tool to finish.
             */
            p.waitFor();
            this.configuration.OWCULogger.info("Finished JAX-WS");
            p.destroy();
        } catch(OjvmWCUException oe){
            throw oe;
        } catch (InterruptedException ie){
            throw new OjvmWCUException(10, this.configuration, ie);
        } catch (IOException ioe) {
            throw new OjvmWCUException(10, this.configuration, ioe);
        } catch(Exception e){
            throw new OjvmWCUException(2, "Running JAX-WS Exception " + e.getMessage(), this.configuration, e);
        }
        return true;
    }
}
