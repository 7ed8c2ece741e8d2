/*
 * Sends form-encoded POST requests over HTTP or HTTPS and returns the response body as a UTF-8
 * string. Subclasses supply the default URLs, fill the parameter map and set headers through
 * abstract hooks, and may override the cookie hooks, the timeout, the certificate name and the
 * port. Each public callServer method forwards to a private go method. That method builds a fresh
 * client, lets requestParamInitialization add to the map and encodes every entry. It then sets the
 * headers, runs setCookieStore, executes the request and runs getCookieStore. The result is the
 * body, null on an I/O failure or a 404, or TIME_OUT_EXCEPTION when connecting times out.
 */
package com.brateria.android.net;

import android.content.Context;

import com.brateria.android.toolkit.base.SWLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 框架底层HTTP基类
 * 包括HTTPS请求，HTTP请求
 */
public abstract class SWHTTPCallServer {

	/**
	 * Returned in place of a body when connecting times out, so callers must compare the result
	 * against this constant before parsing it.
	 */
	public final static String TIME_OUT_EXCEPTION = "timeoutException";
	
	/**
	 * 请求端口号
	 */
	protected int httpsPort = 443;
		
	/**
     * 链接超时时间
     */
    private int connectionTimeout = 30 * 1000;
    
    /**
     * 上下文
     */
    @Deprecated
    protected Context context;
    
    @Deprecated
	public SWHTTPCallServer(Context context) {
    	// Kept only for the deprecated overloads; the no-argument constructor leaves it null.
    	this.context = context;
    }
    
    public SWHTTPCallServer() {}
    
    /**
     * 网络请求超时时间，默认是30秒
     */
    protected int connectionTimeout() {
    	// The value is in milliseconds (30 * 1000 = 30000) and is used both for connecting and for
    	// waiting on data. Overriding this method is the way to change it, since the field has no
    	// setter.
    	return connectionTimeout;
    }
    
    /**
     * 服务器证书名字
     * 注意，如果不包含http请求，证书不能为空
     * 防止因为服务器证书验证而检测不到服务器
     */
    protected String getCertificateName() {
    	// Read each time an HTTPS client is built, so an override takes effect on the next
    	// request.
    	return "";
    }

    /**
     * 初始化http请求
     */
    private HttpClient getHttpClient() {
    	// A new client is built for every request, so no connections or cookies carry over between
    	// calls unless the cookie hooks move them.
    	HttpClient client = new DefaultHttpClient(new BasicHttpParams());
        // Calls connectionTimeout() rather than reading the field, so subclass overrides apply;
        // SO_TIMEOUT limits the wait for data after the connection is made.
        client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout());
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, connectionTimeout());
        return client;
    }
    
    /**
     * 初始化https请求
     */
    @Deprecated
	private DefaultHttpClient getHttpsClient(Context context) {
		DefaultHttpClient client = new SWHttpsClient(context, getCertificateName(), httpsPort);
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout());
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, connectionTimeout());
		return client;
	}
    
    /**
     * 初始化https请求
     */
	private DefaultHttpClient getHttpsClient() {
		// Gets the same two timeouts as the HTTP client, applied after construction.
		DefaultHttpClient client = new SWHttpsClient(getCertificateName(), httpsPort);
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout());
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, connectionTimeout());
		return client;
	}
	
	/**
	 * 发送http post请求
	 * @param reqParmas
	 */
	@Deprecated
	private String goHttpPost(String httpUrl, HashMap<String, String> reqParmas, Context context) {
		SWLog.LogI("http is : " + httpUrl);
		String result = null;
		HttpPost post = new HttpPost(httpUrl);
		// Runs before the map is read and outside the try, so entries the hook adds are sent, and
		// anything the hook throws reaches the caller.
		requestParamInitialization(reqParmas);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Set<String> paramsKeySet = reqParmas.keySet();
            Iterator<String> ite = paramsKeySet.iterator();
            while(ite.hasNext()) {
            	String key = ite.next();
            	SWLog.LogI("param is : " + key + " = " + reqParmas.get(key));
                // Every key becomes one form field; a HashMap gives no fixed order for the fields.
                nameValuePairs.add(new BasicNameValuePair(key, reqParmas.get(key)));
            }
            
            //http post中添加UTF-8的编码
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            // Values are percent-encoded as UTF-8 in the request body, e.g. "a b" is sent as a+b.
            post.setEntity(formEntity);                
            //获得请求   
            HttpClient httpClient = getHttpClient ();
            SWLog.LogI("post:" + post.getRequestLine().toString()); 

            requestHeadersInitialization(post);
            
            // The cast holds because getHttpClient always builds a DefaultHttpClient;
            // setCookieStore must run before execute so the cookies it installs go out with this
            // request.
            setCookieStore((DefaultHttpClient)httpClient);
            
            HttpResponse response = httpClient.execute(post);
            
            // Runs after execute, while the client still holds any cookies the server set, such as
            // a session id.
            getCookieStore((DefaultHttpClient)httpClient);
            
            SWLog.LogI("response_code:" + response.getStatusLine().getStatusCode());
            
            // Only 404 counts as a failure; any other status, e.g. 500, has its body returned as
            // if the request succeeded.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
            	result = EntityUtils.toString(response.getEntity(), "utf-8");
            }else {
            	SWLog.LogI(response.getStatusLine().getStatusCode() + "");
            }
                       
		}catch(ConnectTimeoutException ex) {
			// ConnectTimeoutException is an IOException, so its catch must come first to be told
			// apart. A timeout while reading after connecting is a SocketTimeoutException, which
			// lands in the IOException branch and returns null.
			SWLog.LogE("ConnectTimeoutException catched");
			return TIME_OUT_EXCEPTION;
		} catch(IOException e) {
			e.printStackTrace();
			SWLog.LogE("CallServer | " + e.getMessage());
			return null;
		} finally {
			// Runs on every path, including the early returns, and releases this request's
			// connection.
			post.abort();
		}
		SWLog.LogI("请求服务器返回数据 : " + result);
		return result;
	}
	
	/**
	 * 发送http post请求
	 * @param reqParmas
	 */
	private String goHttpPost(String httpUrl, HashMap<String, String> reqParmas) {
		// Behaves the same as the Context overload above, so a change to one must be made in both.
		SWLog.LogI("http is : " + httpUrl);
		String result = null;
		HttpPost post = new HttpPost(httpUrl);
		requestParamInitialization(reqParmas);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Set<String> paramsKeySet = reqParmas.keySet();
            Iterator<String> ite = paramsKeySet.iterator();
            while(ite.hasNext()) {
            	String key = ite.next();
            	SWLog.LogI("param is : " + key + " = " + reqParmas.get(key));
                nameValuePairs.add(new BasicNameValuePair(key, reqParmas.get(key)));
            }
            
            //http post中添加UTF-8的编码
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            post.setEntity(formEntity);                
            //获得请求   
            HttpClient httpClient = getHttpClient ();
            SWLog.LogI("post:" + post.getRequestLine().toString()); 

            requestHeadersInitialization(post);
            
            setCookieStore((DefaultHttpClient)httpClient);
            
            HttpResponse response = httpClient.execute(post);
            
            getCookieStore((DefaultHttpClient)httpClient);
            
            SWLog.LogI("response_code:" + response.getStatusLine().getStatusCode());
            
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
            	result = EntityUtils.toString(response.getEntity(), "utf-8");
            }else {
            	SWLog.LogI(response.getStatusLine().getStatusCode() + "");
            }
                       
		}catch(ConnectTimeoutException ex) {
			SWLog.LogE("ConnectTimeoutException catched");
			return TIME_OUT_EXCEPTION;
		} catch(IOException e) {
			e.printStackTrace();
			SWLog.LogE("CallServer | " + e.getMessage());
			return null;
		} finally {
			post.abort();
		}
		SWLog.LogI("请求服务器返回数据 : " + result);
		return result;
	}
	
	
	/**
	 * 发送https post请求
	 * @param reqParmas
	 */
	@Deprecated
	private String goHttpsPost(String httpsURL, HashMap<String, String> reqParmas, Context context) {
		SWLog.LogI("https url is : " + httpsURL);
		String result = null;
		HttpPost post = new HttpPost(httpsURL);
		requestParamInitialization(reqParmas);
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			Set<String> paramsKeySet = reqParmas.keySet();
            Iterator<String> ite = paramsKeySet.iterator();
            
            while(ite.hasNext()) {
            	String key = ite.next();
            	SWLog.LogI("param is : " + key + " = " + reqParmas.get(key));
                nameValuePairs.add(new BasicNameValuePair(key, reqParmas.get(key)));
            }
            
            //http post中添加UTF-8的编码
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            post.setEntity(formEntity);                
            // Here the headers are set before the client is built, the reverse of the HTTP path;
            // either order works because both happen before execute.
            requestHeadersInitialization(post);

            // Goes through the Context overload of getHttpsClient, which hands the context to
            // SWHttpsClient.
            DefaultHttpClient httpClient = getHttpsClient(context);
            
            setCookieStore(httpClient);
            
            HttpResponse response = httpClient.execute(post);
            
            getCookieStore(httpClient);
            
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
            	result = EntityUtils.toString(response.getEntity(), "utf-8");
            }else {
            	SWLog.LogI(response.getStatusLine().getStatusCode() + "");
            }
                       
		}catch(ConnectTimeoutException ex) {
			SWLog.LogE("ConnectTimeoutException catched");
			return TIME_OUT_EXCEPTION;
		} catch(IOException e) {
			e.printStackTrace();
			// Unlike the HTTP path, this failure is not logged through SWLog.
			return null;
		} finally {
			post.abort();
		}
		SWLog.LogI("https请求服务器返回数据 : " + result);
		return result;
	}
	
	/**
	 * 发送https post请求
	 * @param reqParmas
	 */
	private String goHttpsPost(String httpsURL, HashMap<String, String> reqParmas) {
		SWLog.LogI("https url is : " + httpsURL);
		String result = null;
		HttpPost post = new HttpPost(httpsURL);
		requestParamInitialization(reqParmas);
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			Set<String> paramsKeySet = reqParmas.keySet();
            Iterator<String> ite = paramsKeySet.iterator();
            
            while(ite.hasNext()) {
            	String key = ite.next();
            	SWLog.LogI("param is : " + key + " = " + reqParmas.get(key));
                nameValuePairs.add(new BasicNameValuePair(key, reqParmas.get(key)));
            }
            
            //http post中添加UTF-8的编码
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            post.setEntity(formEntity);                
            requestHeadersInitialization(post);

            // Uses the SWHttpsClient constructor without a context, passing only the certificate
            // name and the port.
            DefaultHttpClient httpClient = getHttpsClient();
            
            setCookieStore(httpClient);
            
            HttpResponse response = httpClient.execute(post);
            
            getCookieStore(httpClient);
            
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
            	result = EntityUtils.toString(response.getEntity(), "utf-8");
            }else {
            	SWLog.LogI(response.getStatusLine().getStatusCode() + "");
            }
                       
		}catch(ConnectTimeoutException ex) {
			SWLog.LogE("ConnectTimeoutException catched");
			return TIME_OUT_EXCEPTION;
		} catch(IOException e) {
			e.printStackTrace();
			// Falls through to the log line and returns null instead of returning here.
			result = null;
		} finally {
			// The caller's map is emptied on every path, timeouts included, so a map passed in
			// must be refilled before a retry; the deprecated overload leaves it intact.
			reqParmas.clear();
			reqParmas = null;
			post.abort();
		}
		SWLog.LogI("https请求服务器返回数据 : " + result);
		return result;
	}
    
	/**
	 * 设置请求的参数
	 * @param reqParmas
	 */
	protected abstract void requestParamInitialization(HashMap<String, String> reqParmas);
	
	/**
	 * 向请求中设置Cookie相关信息，默认不做处理
	 * @param httpClient
	 */
	protected void setCookieStore(DefaultHttpClient httpClient) {
	}
	
	/**
	 * 从请求中获取Cookie相关信息，如：jsessionID
	 * @param httpClient
	 */
	protected void getCookieStore(DefaultHttpClient httpClient) {
	}
	
	/**
	 * 设置请求头
	 * @param post
	 */
	protected abstract void requestHeadersInitialization(HttpPost post);
	
	/**
	 * 获取服务器http地址
	 */
	protected abstract String getHttpURL();
	
	/**
	 * 获取服务器https地址
	 */
	protected abstract String getHttpsURL();
	
	/**
	 * http post请求
	 * @param reqParmas
	 */
	@Deprecated
	public String callServerHttpPost(HashMap<String, String> reqParmas, Context context) {
		// Sends to the subclass's default HTTP address.
		return goHttpPost(getHttpURL(), reqParmas, context);
	}
	
	/**
	 * http post请求
	 * @param reqParmas
	 */
	public String callServerHttpPost(HashMap<String, String> reqParmas) {
		return goHttpPost(getHttpURL(), reqParmas);
	}
	
	/**
	 * https post请求
	 * @param reqParmas
	 */
	@Deprecated
	public String callServerHttpsPost(HashMap<String, String> reqParmas, Context context) {
		return goHttpsPost(getHttpsURL(), reqParmas, context);
	}
	
	/**
	 * https post请求
	 * @param reqParmas
	 */
	public String callServerHttpsPost(HashMap<String, String> reqParmas) {
		// Sends to the default HTTPS address; the map is cleared after the call.
		return goHttpsPost(getHttpsURL(), reqParmas);
	}
	
	/**
	 * http post请求
	 * @param url
	 * @param reqParmas
	 */
	@Deprecated
	public String callServerHttpPost(String url, HashMap<String, String> reqParmas, Context context) {
		return goHttpPost(url, reqParmas, context);
	}
	
	/**
	 * http post请求
	 * @param url
	 * @param reqParmas
	 */
	public String callServerHttpPost(String url, HashMap<String, String> reqParmas) {
		// Sends to an explicit URL instead of getHttpURL, with the same rules for the result.
		return goHttpPost(url, reqParmas);
	}
	
	/**
	 * https post请求
	 * @param url
	 * @param reqParmas
	 */
	@Deprecated
	public String callServerHttpsPost(String url, HashMap<String, String> reqParmas, Context context) {
		return goHttpsPost(url, reqParmas, context);
	}
	
	/**
	 * https post请求
	 * @param url
	 * @param reqParmas
	 */
	public String callServerHttpsPost(String url, HashMap<String, String> reqParmas) {
		// Explicit-URL HTTPS variant; here too the map is cleared after the call.
		return goHttpsPost(url, reqParmas);
	}
	
}
