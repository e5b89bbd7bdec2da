// Stand-in for the billing service's product details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private List<String> skusList;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /**
         * The stand-in store sells one type of product only, so the type is not kept.
         */
        public Builder setType(String type) {
            return this;
        }

        /**
         * Never throws here; the billing library's build throws if the type or the list is unset.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skusList = skusList;
            return params;
        }
    }
}
