/*
 * Receives named ad analytics events; the parameter map may be null.
 */
package ads;

import java.util.Map;

public interface AnalyticsEventListener {

    void event(String name, Map<String, Object> params);

}
