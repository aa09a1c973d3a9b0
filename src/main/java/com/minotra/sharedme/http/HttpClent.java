/*
 * Sends requests through HttpClientImp with the current user's cid and token and turns the JSON
 * reply into callback results. success checks the successNode flag against successCode, then
 * either passes the messageNode value on raw (MODE_NO_DATANODE) or maps the body with
 * parseCoreJson. parseCoreJson maps the whole root to genericClass, or, when nodes were registered
 * with addNode, maps each node in registration order, giving the first as the main result and the
 * rest as extras. Mapping into objects is done by ImageUtils.parseObject.
 */
package com.minotra.sharedme.http;

import android.content.Context;

import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.http.impl.HttpClientImp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ImageUtils;

public class HttpClent<M>
  extends HttpClientImp<M>
{
  public static final int MODE_HAS_DATANODE = 1;
  public static final int MODE_NO_DATANODE = 0;
  public Class<?>[] classes = null;
  public Class<?> genericClass;
  public int mode = MODE_HAS_DATANODE;
  public LinkedHashMap<String, Class<?>> classMap = null;
  public String successNode = "success";
  public String messageNode = "message";
  public String dataNode = "data";
  public String successCode = "1";
  public Context mContext = null;

  public HttpClent(Context paramContext)
  {
    // genericClass has no initializer and is still null here; setGenericClass ignores null, so no
    // class is set.
    init(paramContext, null, this.genericClass, null);
  }

  public HttpClent(Context paramContext, Class<?> paramClass)
  {
    init(paramContext, null, paramClass, null);
  }

  public HttpClent(Context paramContext, HttpCallBack<M> paramHttpCallBack, Class<?> paramClass)
  {
    init(paramContext, paramHttpCallBack, paramClass, null);
  }

  public HttpClent(Context paramContext, HttpCallBack<M> paramHttpCallBack, Class<?> paramClass, String paramString)
  {
    init(paramContext, paramHttpCallBack, paramClass, paramString);
  }

  private void init(Context paramContext, HttpCallBack<M> paramHttpCallBack, Class<?> paramClass, String paramString)
  {
    this.mContext = paramContext;
    creatParams();
    this.callBack = paramHttpCallBack;
    setGenericClass(paramClass);
    setUrlServer(AppConfig.serverUrl);
    setUrlPath(paramString);
  }

  public void addNode(String paramString, Class<?> paramClass)
  {
    // Created on first use; LinkedHashMap keeps addNode order, which decides the primary result,
    // and re-adding a key replaces its class but keeps its place.
    if (this.classMap == null)
      this.classMap = new LinkedHashMap();
    this.classMap.put(paramString, paramClass);
  }

  @Override
  public void creatParams()
  {
    // Replaces any earlier params; without a logged-in user the request carries no cid or token.
    this.mParams = new RequestParams();
    User currentUser = AppContext.currentUser;
    if (currentUser != null)
    {
      this.mParams.put("cid", currentUser.user_id);
      this.mParams.put("token", AppContext.currentUser.sso_token);
    }
  }

  public Class<?> getGenericClass()
  {
    Type localType = HttpClent.
      class.getGenericSuperclass();
    if ((localType instanceof ParameterizedType))
      return (Class)((ParameterizedType)localType).getActualTypeArguments()[0];
    return null;
  }

  public int getMode()
  {
    return this.mode;
  }

  public String getRootNode()
  {
    return this.successNode;
  }

  public void parseCoreJson(Object paramObject)
    throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
  {
    if (paramObject == null)
      return;
    if ((this.classMap == null) || (this.classMap.size() <= 0))
    {
      // With no nodes registered, the whole root object, not just the data node, is mapped to
      // genericClass.
      this.callBack.onSuccess(parseJson(paramObject, this.genericClass));
      return;
    }

    ArrayList<Object> localArrayList = new ArrayList();
    Iterator<String> localIterator = this.classMap.keySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        // Every key adds exactly one element, so the list is never empty here; nodes data and page
        // give onSuccess(dataResult, [pageResult]).
        if (localArrayList.size() > 1)
        {
          this.callBack.onSuccess((M)localArrayList.get(0), localArrayList.subList(1, localArrayList.size()).toArray());
          return;
        }
        // With a single node, subList(0, 0) is empty, so the callback gets the result and an empty
        // extras array.
        this.callBack.onSuccess((M)localArrayList.get(0), localArrayList.subList(0, -1 + localArrayList.size()).toArray());
        return;
      }
      String key = localIterator.next();
      Class localClass = (Class)this.classMap.get(key);
      boolean isArray = ImageUtils.isArrayType(localClass);
      JSONObject rootObject = (JSONObject)paramObject;
      boolean has = rootObject.has(key);
      Object localObject = paramObject;
      // a node missing at the root is looked up inside the data node
      if (!has && !key.equalsIgnoreCase(this.dataNode))
      {
        // opt returns null when there is no data node, and then has stays false.
        Object dataobj = rootObject.opt(this.dataNode);
        if (dataobj instanceof JSONObject)
          has = ((JSONObject)dataobj).has(key);
        if (has)
          localObject = rootObject.opt(this.dataNode);
      }
      // Array-typed nodes are passed on as the raw JSON value; when absent, a placeholder is built
      // from the class's String constructor with 1.
      if (isArray)
      {
        if (has)
          localArrayList.add(((JSONObject)localObject).opt(key));
        else
          localArrayList.add(localClass.getConstructor(new Class[] { String.class }).newInstance(new Object[] { "1" }));
        continue;
      }
      // Absent non-array nodes get a fresh instance from the no-argument constructor instead of
      // null.
      if (has)
        localArrayList.add(parseJson(((JSONObject)localObject).opt(key), (Class)this.classMap.get(key)));
      else
        localArrayList.add(localClass.newInstance());
    }
  }

  public Object parseJson(Object paramObject, Class<?> paramClass)
  {
    // Objects map to one instance, arrays to a list with non-object items skipped, and any other
    // value, such as a string or number, to null; an empty array gives an empty list.
    if ((paramObject instanceof JSONObject))
      return ImageUtils.parseObject(paramClass, (JSONObject)paramObject, null);
    ArrayList list = null;
    if ((paramObject instanceof JSONArray))
    {
      JSONArray array = (JSONArray)paramObject;
      list = new ArrayList();
      if (array.length() != 0)
      {
        int j = array.length();
        list = new ArrayList(j);
         
        for(int i = 0; ;i++){
        	if (i >= j)
                break; 
        	JSONObject item = array.optJSONObject(i);
            if (item == null)
              continue;
          list.add(ImageUtils.parseObject(paramClass, item, null));
        }
      }
    }
    return list;
  }

  public void setGenericClass(Class<?> paramClass)
  {
    if (paramClass == null)
      return;
    this.genericClass = paramClass;
  }

  public void setMode(int paramInt)
  {
    this.mode = paramInt;
  }

  public void setRootNode(String paramString)
  {
    this.successNode = paramString;
  }

  @Override
  public void success(String paramString)
  {
    // onFinish runs before any outcome, including malformed JSON.
    this.callBack.onFinish();
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      boolean bool = localJSONObject.has(this.successNode);
      if (!bool)
      {
        this.callBack.onFailure(null, "数据格式错误");
        return;
      }
      String status = localJSONObject.optString(this.successNode);
      // Comparison uses the string form and ignores case, so a numeric 1 also passes.
      if (!status.equalsIgnoreCase(this.successCode))
      {
        String str = localJSONObject.optString(this.messageNode);
        this.callBack.onFailure(null, str);
      }else if (this.mode == MODE_NO_DATANODE){ this.callBack.onSuccess(localJSONObject.opt(this.messageNode));
      }else{   
	      try{
	    	  parseCoreJson(localJSONObject);
	    	
	      }catch(Exception e){
	    	  // Reflection failures from parseCoreJson, and any exception thrown inside the
	    	  // callback's onSuccess, are reported here as a parse error.
	    	  this.callBack.onFailure(e, "数据解析错误");
	      }
      }
    }
    catch (JSONException localJSONException)
    {
      // A body that is not a JSON object ends here before any success check.
      this.callBack.onFailure(null, "数据解析错误");
    }
  }
}
