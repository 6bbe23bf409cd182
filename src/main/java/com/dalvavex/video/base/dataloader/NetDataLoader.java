/*
 * Abstract base for loaders that fetch JSON pages over the network and hand each one to a
 * subclass. A UrlBuilder produces the base URL at construction and again in resetQuery. loadData,
 * loadPage or loadFromPage set the loading state and call requestPage, which may append page
 * number and size and then sends a JsonObjectRequest through HttpClient2. The response callback
 * checks the errno field, updates the load state and the page counter, and passes the JSON to
 * onDataParsed or an error code to onError. The load states used are 1 idle, 2 failed, 3 loading
 * and 4 all loaded.
 */
package com.dalvavex.video.base.dataloader;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Description : 网络数据加载器基类
 */
public abstract class NetDataLoader extends DataLoader {
	private UrlBuilder urlBuilder;
	private RequestOptions options;
	private String url;
	/**
	 * Page counter sent as pageNo when paged. It grows by pageNo after each non-final page (with
	 * pageNo 1: 0, 1, 2, ...) and goes back to 0 on the last page or in reload.
	 */
	private int currentPage = 0;
	// 加载所有数据，不分页
	private boolean fetchAll = false;
	// 请求分页数据时，请求的url中没有跟pageno=xx关键字对，则需要在url中补充
	private boolean paged = false;
	public static final int DEFAULT_PAGE_NO = 1;
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int INITIAL_OFFSET = 0;
	/**
	 * Step added to currentPage after each non-final response. loadData and loadFromPage reset it
	 * to 1, while loadPage takes it from the caller.
	 */
	protected int pageNo = DEFAULT_PAGE_NO;
	protected int pageSize = DEFAULT_PAGE_SIZE;
	protected boolean cacheEnabled;

	public void setCacheEnabled(boolean enabled) {
		this.cacheEnabled = enabled;
	}

	protected abstract void onDataParsed(JSONObject json, int firstPage);

	protected abstract void onError(int errorCode);

	public NetDataLoader(UrlBuilder urlBuilder) {
		this(urlBuilder, RequestOptions.create());
	}

	public NetDataLoader(UrlBuilder urlBuilder, RequestOptions options) {
		this.urlBuilder = urlBuilder;
		this.options = options;
		this.initUrl();
	}

	/**
	 * If getUrl throws, the exception is only printed and url keeps its old value, null on first
	 * construction; requestPage then fails with -500004. fetchAll is re-read from the options each
	 * time, which overrides an earlier setFetchAll call.
	 */
	private void initUrl() {
		try {
			url = urlBuilder.getUrl();
		} catch (MissingRequiedParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		fetchAll = options.getOrDefault(RequestOptions.FETCH_ALL, false);
	}

	/**
	 * firstPage plays no part in the URL; it is only passed on to onDataParsed. An empty URL sets
	 * state 2 and reports -500004 without any network call.
	 */
	protected  void requestPage(final int firstPage) {
		onBeforeRequest();
		String rawUrl = buildRequestUrl();
		rawUrl = appendPageSize(rawUrl);
		if(TextUtils.isEmpty(rawUrl)){
			// 2: 加载失败
			setLoadState(2);
			onError(-500004);
			return;
		}

		Logger2.info("NetDataLoader", "this.hashCode:"+hashCode()+"　，　raw rul:"+rawUrl);
		// hashCode() is passed with the request and is also the tag that cancel() hands to
		// HttpClient2.cancelByTag.
		JsonObjectRequest request = new JsonObjectRequest(
				rawUrl,
				hashCode(),
				new ResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// When checkError returns true, it has already set state 2 and reported
						// the error.
						if(checkError(response)){
							return;
						}

						if(isLastPage(response)){
							// 4: 已全部加载
							setLoadState(4);
							currentPage = 0;
						} else {
							// 1: 空闲
							setLoadState(1);
							currentPage += pageNo;
						}

						onDataParsed(response, firstPage);
					}

					@Override
					public void onFailure(HttpError error) {
						setLoadState(2);
						NetDataLoader.this.onError(error != null ? error.getCode() : -500000);
					}
				}
		);
        // cacheEnabled is also send's second argument, which in HttpClient2 selects the backup
        // client with shorter timeouts and adds the X-REQ-TRY header.
        request.setCacheEnabled(cacheEnabled);
        HttpClient2.send(request, cacheEnabled);
	}

	protected void onBeforeRequest() {
		
	}

	/**
	 * A null response is reported as -500006. A missing errno counts as "0". Both "0" and "200004"
	 * pass, and isLastPage treats "200004" as the last page. Any other value, such as "1001", sets
	 * state 2 and goes to onErrorCode.
	 */
	protected boolean checkError(JSONObject response) {
		if(response == null){
			setLoadState(2);
			onError(-500006);
			return true;
		}
		String code = response.optString("errno", "0");
		boolean errorCodeEnable = !code.equals("0") && !code.equals("200004");
		if (errorCodeEnable) {
			setLoadState(2);
			onErrorCode(code);
		}
		return errorCodeEnable;
	}

	/**
	 *
	 * @param errorCode 异常的错误代码，该值不一定转型为int值
	 */
	protected void onErrorCode(String errorCode){
		int code;
		try {
			// "1001" is reported as 1001, while a non-numeric code such as "abc" fails to parse
			// and is reported as -500007.
			code = Integer.valueOf(errorCode);
		} catch (Exception e) {
			code = -500007;
		}
		onError(code);
	}
	
	/**
	 * 判断是否是最后一页
	 * */
	protected boolean isLastPage(JSONObject json){
		// With fetchAll set, every successful response counts as the last page, so one request
		// moves the loader to state 4.
		return fetchAll || json.optString("errno", "0").equals("200004");
	}

	/**
	 * Calls are ignored while loading (3) or after everything has loaded (4); reload sets state 1
	 * first so that this check passes.
	 */
	@Override
	public void loadData() {
		// 3: 加载中, 4: 已全部加载
		if((getLoadState() != 3)
				&& getLoadState() != 4){
			pageNo = DEFAULT_PAGE_NO;
			pageSize = DEFAULT_PAGE_SIZE;
			startLoad(INITIAL_OFFSET);
		}
	}

	/**
	 * @param pageNo		要加载的第几页
	 * @param pageSize	每页要加载的数量
	 */
	public void loadPage(int pageNo, int pageSize, int loadOffset) {
		// Unlike loadData, this keeps the caller's page step and size until loadData or
		// loadFromPage resets them; loadOffset is only forwarded to onDataParsed.
		if((getLoadState() != 3)
				&& getLoadState() != 4){
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			startLoad(loadOffset);
		}
	}
	
	public void loadFromPage(int index){
		if((getLoadState() != 3)
				&& getLoadState() != 4){
			pageNo = DEFAULT_PAGE_NO;
			pageSize = DEFAULT_PAGE_SIZE;
			startLoad(index);
		}
	}
	
	/**
	 * State 3 is set before the request, so repeated load calls are ignored meanwhile. An
	 * exception thrown while building or sending the request sets state 2 but does not call
	 * onError.
	 */
	protected void startLoad(int firstPage) {
		setLoadState(3);
		
		try {
			requestPage(firstPage);
		} catch( Exception e ) {
			setLoadState(2);
		}
	}
	
	@Override
	public void cancel() {
		// Cancels every queued, running or tracked call whose tag equals this loader's hashCode.
		HttpClient2.cancelByTag(hashCode());
	}

	@Override
	public String getUrl() {
		return this.url;
	}
	
	@Override
	public void resetQuery(UrlBuilder	newUrlBuilder) {
		if(null != newUrlBuilder){
			urlBuilder = newUrlBuilder;
			initUrl();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize(){
		return pageSize;
	}

	/**
	 * The page number is added only when paged is set and fetchAll is not. For example, with
	 * currentPage 2, "...?iid=5" becomes "...?iid=5&pageNo=2", and appendPageSize then adds
	 * "&pageSize=10".
	 */
	private String buildRequestUrl(){
		if(TextUtils.isEmpty(url)){
			return "";
		}
		
		if(fetchAll){
			return url;
		}
		
		if(paged){
			return url + "&pageNo=" + currentPage;
		}
		
		return url;
	}
	
	private String appendPageSize(String url){
		if(TextUtils.isEmpty(url)){
			return "";
		}
		
		if(fetchAll){
			return url;
		}
		
		if(paged){
			return url + "&pageSize=" + pageSize;
		}
		
		return url;
	}

	@Override
	public void reload() {
		// Setting state 1 first is what lets loadData run again after state 4.
		currentPage = 0;
		setLoadState(1);
		// start to load from initial page.
		loadData();
	}

	public void setCurrentPage(int page){
		this.currentPage = page;
	}

	public void setFetchAll(boolean fetchAll) {
		this.fetchAll = fetchAll;
	}

	public void setPaged(boolean paged) {
		this.paged = paged;
	}	
}
