// Stand-in for the Facebook SDK's HttpMethod (only GET is used by the app).
package com.facebook;

public enum HttpMethod { GET }
