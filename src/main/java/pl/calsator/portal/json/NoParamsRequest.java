/*
 * Builds a body-less request entity that carries only the inherited JSON content-type and optional
 * authorization headers.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

public class NoParamsRequest extends RequestEntity {

    @Override
    public HttpEntity<NoParamsRequest> getRequestEntity() {
        return new HttpEntity<>(requestHeaders);
    }
}
