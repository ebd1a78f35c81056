package cn.telvebex.gamebilling.response;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of ConsumeCodeInfo.xml: the consumerCodeList tag, which the parser reads as an array
 * of charge points.
 */
public class ChargePointListResponse extends Resource {

    /**
     * Starts empty, so callers get an empty list, not null, until the parser sets one.
     */
    private List<ChargePoint> chargePoints = new ArrayList<ChargePoint>();

    public List<ChargePoint> getChargePoints() {
        return chargePoints;
    }

    public static ResourceClass getResourceClass() {
        // The registered name keeps the file's case, "consumerCodeList". The attribute key below
        // is that name in lower case, as the parser looks it up.
        ResourceClass resClass = new ResourceClass(ChargePointListResponse.class, "consumerCodeList") {

            @Override
            public Resource factory() {
                return new ChargePointListResponse();
            }
        };
        resClass.getAttributes().put("consumercodelist", new ArrayAttribute(ChargePoint.class) {

            // The cast is unchecked. The parser is given ChargePoint.class as the element type,
            // and this code does not check elements.
            @SuppressWarnings("unchecked")
            @Override
            public void set(Resource obj, List<?> value) {
                ((ChargePointListResponse) obj).chargePoints = (List<ChargePoint>) value;
            }

            @Override
            public List<? extends Resource> get(Resource obj) {
                return ((ChargePointListResponse) obj).chargePoints;
            }
        });
        return resClass;
    }
}
