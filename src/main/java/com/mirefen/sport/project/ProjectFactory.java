/*
 * Builds a test project object from a project name. The name is mapped through Constant to a class
 * in this package and loaded by reflection. The class is then created through its static
 * getInstance in single-test mode, or through its no-argument constructor.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;

import java.lang.reflect.Method;

public final class ProjectFactory {

    //根据项目的字符串名字获取具体项目的全名
    public static String getFullProClassName(String proName) {
        String filedName = Constant.getFiledNameByProjectName(proName);
        return "com.mirefen.sport.project." + filedName;
    }

    //获取考试项目实例
    public static ProIml getProject(String projectName) {
        String className = getFullProClassName(projectName);
        return getProjectByClassFullName(className);
    }

    //根据类名获取考试项目的实例
    public static ProIml getProjectByClassFullName(String fullClassName) {
        try {
            // Any failure, such as an unknown class, a failed cast or a throwing constructor, ends
            // in the catch below and yields a NonePro.
            Class<?> cla = Class.forName(fullClassName);

            if (Machine.getInstance().isSingleTest) {
                try {
                    Method method = cla.getMethod(ProIml.instance_method_name);
                    if (method != null) {
                        return (ProIml) method.invoke(null);
                    }
                } catch (NoSuchMethodException e) {
                }
            }
            return (ProIml) cla.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new NonePro();
    }

}
