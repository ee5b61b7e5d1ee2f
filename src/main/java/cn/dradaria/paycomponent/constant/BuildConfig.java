package cn.dradaria.paycomponent.constant;

public final class BuildConfig {

    public static final Builder CONFIG = getBuilderByFlavor();

    private static Builder getBuilderByFlavor(){
        Builder builder ;
        switch ("formal") {
            case "formal":
                builder = Builder.FORMAL;
                break;
            case "dev_test":
                builder = Builder.DEV;
                break;
            default:
                builder = Builder.DEV;
        }

        return builder;
    }

    public enum Builder{
        DEV,TEST,FORMAL
    }
}
