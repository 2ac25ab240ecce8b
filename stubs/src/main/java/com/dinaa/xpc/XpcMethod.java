package com.dinaa.xpc;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;

import org.w3c.dom.Element;

/**
 * Stand-in for the outside framework's XPC server side. Implementations are named per entity in
 * WEB-INF/xpc.properties and called by {@link Xpc#run()}.
 */
public interface XpcMethod {

	/**
	 * Run the call.
	 *
	 * @param credentials the caller's credentials
	 * @param input the request's input element (/xpc/input), one child element per attribute
	 * @return the result document
	 */
	XData runMethod(XpcSecurity credentials, Element input) throws DinaaException;
}
