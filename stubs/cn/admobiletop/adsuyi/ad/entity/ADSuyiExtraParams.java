package cn.admobiletop.adsuyi.ad.entity;

/** Stand-in for the AdSuyi ad SDK: extra load parameters. */
public class ADSuyiExtraParams {
    private ADSuyiAdSize adSize;

    public ADSuyiAdSize getAdSize() {
        return adSize;
    }

    public static class Builder {
        private final ADSuyiExtraParams params = new ADSuyiExtraParams();

        public Builder adSize(ADSuyiAdSize size) {
            params.adSize = size;
            return this;
        }

        public ADSuyiExtraParams build() {
            return params;
        }
    }
}
