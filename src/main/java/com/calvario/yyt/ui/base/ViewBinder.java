/*
 * Shared by both base classes to fill annotated view fields. It walks from the runtime class up
 * through its superclasses and stops before base, so fields of base and its ancestors are never
 * scanned.
 */
package com.calvario.yyt.ui.base;

import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;

/**
 * 按@BindView注解给控件字段赋值（含私有字段和父类字段）。
 * click=true时把界面设为该控件的点击监听；某个字段出错时跳过，字段保持原值。
 */
final class ViewBinder {

    static void bind(Object target, Class<?> base, View root, View.OnClickListener listener) {
        // For example, with target RegisterStep1Activity and base BaseActivity, only the fields
        // declared in RegisterStep1Activity are examined.
        for (Class<?> cls = target.getClass(); cls != null && cls != base; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                try {
                    // When the id is not in root, findViewById gives null. With click set, the
                    // listener call then throws and the catch leaves the field unchanged; without
                    // click, the field is set to null.
                    View view = root.findViewById(bindView.id());
                    if (bindView.click()) {
                        // AdapterView等不接受OnClickListener，会抛异常，此字段留给代码自己再找
                        view.setOnClickListener(listener);
                    }
                    // Needed for private fields, such as the EditTexts and Buttons in
                    // RegisterStep1Activity.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
