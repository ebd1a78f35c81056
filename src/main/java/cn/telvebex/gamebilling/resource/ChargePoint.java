package cn.telvebex.gamebilling.resource;

import cn.telvebex.sdk.attribute.IntegerAttribute;
import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

/**
 * 一个计费点，由 ConsumeCodeInfo.xml 读出。价格以点计，100点为1元。
 */
public class ChargePoint extends Resource {

    private String consumerCode;

    private String consumerName;

    private int price;

    private int pricePoint;

    public String getConsumerCode() {
        return consumerCode;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public int getPrice() {
        return price;
    }

    public int getPricePoint() {
        return pricePoint;
    }

    public static ResourceClass getResourceClass() {
        // Registered as "ChargePoint". Resource.getKlass(String) matches this name exactly, case
        // included.
        ResourceClass resClass = new ResourceClass(ChargePoint.class, "ChargePoint") {

            @Override
            public Resource factory() {
                return new ChargePoint();
            }
        };
        // Keys are the lower-case tag names from ConsumeCodeInfo.xml, for example "consumercode"
        // for consumerCode.
        resClass.getAttributes().put("consumercode", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((ChargePoint) obj).consumerCode = val;
            }

            @Override
            public String get(Resource obj) {
                return ((ChargePoint) obj).consumerCode;
            }
        });
        resClass.getAttributes().put("consumername", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((ChargePoint) obj).consumerName = val;
            }

            @Override
            public String get(Resource obj) {
                return ((ChargePoint) obj).consumerName;
            }
        });
        // Unlike the code and name, price and pricePoint go through IntegerAttribute, so the file
        // must give whole numbers for both.
        resClass.getAttributes().put("price", new IntegerAttribute() {

            @Override
            public void set(Resource obj, int val) {
                ((ChargePoint) obj).price = val;
            }

            @Override
            public int get(Resource obj) {
                return ((ChargePoint) obj).price;
            }
        });
        resClass.getAttributes().put("pricepoint", new IntegerAttribute() {

            @Override
            public void set(Resource obj, int val) {
                ((ChargePoint) obj).pricePoint = val;
            }

            @Override
            public int get(Resource obj) {
                return ((ChargePoint) obj).pricePoint;
            }
        });
        return resClass;
    }
}
