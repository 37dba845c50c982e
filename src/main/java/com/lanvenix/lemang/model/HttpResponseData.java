/*
 * There is no constructor, so getType() returns 0, the TYPE_UNIVERSITY value.
 */
package com.lanvenix.lemang.model;

/**用于传递http请求返回的字符串*/
public class HttpResponseData extends Data {
    
    public String mResponseStr;

    @Override
    public void clear() {
    }
}
