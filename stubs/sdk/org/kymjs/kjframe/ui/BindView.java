// Stand-in for KJFrame's org.kymjs.kjframe.ui.BindView (not served by any registry): marks a
// field to be bound to the view with this id; click=true makes the screen its OnClickListener.
// The binding itself is done by the app's BaseActivity/BaseFragment.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {

    int id();

    boolean click() default false;
}
