/*
 * Top-level read-only bundle that groups a Response status with the common properties, retail,
 * navigation and content sections. Each section has its own getter.
 */
package com.dortevel.master.bean;

public class Launch {




	private Response response;
	
	private CommonProperties commonProperties;

	private Retail retail;

    private Navigation navigation;

    private Content content;


    public Response getResponse() {
        return response;
    }
	
	public Retail getRetail() {
		return retail;
	}


    public Navigation getNavigationData() {
        return navigation;
    }

    public CommonProperties getCommonProperties() {
        return commonProperties;
    }


    public Content getContent() {
        return content;
    }
}
