/*
 * Base for outgoing request objects that keeps one shared HttpHeaders set, preset to JSON content
 * type. Subclasses wrap those headers, plus any body, in an HttpEntity.
 */
package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public abstract class RequestEntity<T> {
    protected HttpHeaders requestHeaders;

    public RequestEntity() {
        requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
    }

    /**
     * Call this before getRequestEntity so the bearer value is already in the headers that
     * subclasses wrap. Calling it again overwrites the earlier value rather than adding a second
     * one.
     */
    public void setAuthorizationHeader(String authorizationHeader) {
        requestHeaders.set("Authorization", "Bearer " + authorizationHeader);
    }

    /**
     * JsonIgnore keeps this getter from being written out as a property when a subclass object is
     * serialized.
     */
    @JsonIgnore
    public abstract HttpEntity<T> getRequestEntity();
}
