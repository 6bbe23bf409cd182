/*
 * Checked exception thrown when a URL is built without a value for one of its required query
 * parameters; it keeps the parameter and loader names and formats both into its message.
 */
package com.dalvavex.video.base.dataloader;

public class MissingRequiedParameterException extends Exception {
	
	private static final long serialVersionUID = 4021079757276906723L;
	private String paramName;
	private String loaderName;

	private static final String MISSING_PARAM_FORMAT = "Missing Required Parameter %s for %s";
	
	/**
	 * The message text is fixed here, so the setters below change the stored names but not what
	 * getMessage returns.
	 */
	public MissingRequiedParameterException(String paramName, String loaderName){
		super(String.format(MISSING_PARAM_FORMAT, paramName, loaderName));
		this.paramName = paramName;
		this.loaderName = loaderName;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getLoaderName() {
		return loaderName;
	}

	public void setLoaderName(String loaderName) {
		this.loaderName = loaderName;
	}
	
}
