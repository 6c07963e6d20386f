// Stand-in for the ASAP retry strategy: retries 503 answers through httpclient's own strategy.
package com.atlassian.asap.core.keys.publickey;

import org.apache.http.impl.client.DefaultServiceUnavailableRetryStrategy;

public class S3ServiceUnavailableRetryStrategy extends DefaultServiceUnavailableRetryStrategy {
    public S3ServiceUnavailableRetryStrategy(final int maxRetries, final long retryIntervalMillis) {
        super(maxRetries, (int) retryIntervalMillis);
    }
}
