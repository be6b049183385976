/*
 * Reads and writes attributes of the current HTTP request, found through StaticHttpContext, and
 * falls back to plain behaviour when there is no request. One helper builds a Restorer that sets
 * attributes temporarily and puts the old values back on close. The other caches a computed value
 * in the request for as long as that request lasts.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.web.context.StaticHttpContext;

import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class to get and set attributes in the current HTTP request (if any).
 */
class RequestUtil {

    static Restorer<String, Object> createRequestAttributeRestorer() {
        HttpServletRequest request = new StaticHttpContext().getRequest();
        if (request == null) {
            // Without a request, attributes set through the Restorer go nowhere and nothing is
            // restored.
            return Restorer.noOp();
        }
        return new Restorer<>(
            request::getAttribute,
            (key, value) -> {
                // A null value removes the attribute, which matches the setter contract the
                // Restorer expects.
                if (value == null) {
                    request.removeAttribute(key);
                } else {
                    request.setAttribute(key, value);
                }
            });
    }

    static <V> V getRequestCachedValue(String key, Class<V> type, Supplier<V> supplier) {
        HttpServletRequest request = new StaticHttpContext().getRequest();
        if (request == null) {
            // Without a request nothing is cached, so the supplier runs on every call.
            return supplier.get();
        }

        Object cachedValue = request.getAttribute(key);
        // A value of a different type stored under the same key is ignored and later overwritten.
        if (type.isInstance(cachedValue)) {
            return type.cast(cachedValue);
        }

        V computedValue = supplier.get();
        // Null results are not stored, so the supplier runs again on the next call.
        if (computedValue != null) {
            request.setAttribute(key, computedValue);
        }
        return computedValue;
    }
}
