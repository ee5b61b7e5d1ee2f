/*
 * Eagerly created singleton that holds one data component, built from a Context by HandlerFactory,
 * and forwards event lists and parameter requests to it. init must run first; until then, or if
 * the factory returns null, handleList and handleParams do nothing. A component that is an
 * AsyncComponent also receives a single-thread executor from init.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComponentController {
    private static ComponentController instance = new ComponentController();
    private DataSource component = null;
    private Handler handler = null;
    private Context context = null;
    private ExecutorService executor = null;

    private ComponentController() {
    }
    public static ComponentController getInstance(){
        return instance;
    }

    public void init(Context mcontext){
        this.context = mcontext;
        component = HandlerFactory.createDataHandler(this.context);
        if (component != null) {
            // The component is passed to its own bind call together with the handler field.
            component.bind(component, handler);
        }
        // instanceof is false for null, so a missing component skips executor creation.
        if ((component instanceof  AsyncComponent)) {
            executor = Executors.newSingleThreadExecutor();
            AsyncComponent ac = (AsyncComponent)component;
            ac.setExecutor(executor);
        }
    }

    /**
     * The context passed here goes straight to the component and may differ from the one given to
     * init.
     */
    public void handleList(Context context,List<String> events){
        if (component != null) {
            component.handleList(context,events);
        }
    }
    public void handleParams(Context context,StateCallback callback){
        if (component != null) {
            component.handleParams(context,callback);
        }
    }
}
