/*
 * Finds uploader and response classes by name through reflection. The uploader class is
 * com.mirefen.sport.upload.<platformEnName>Uploader, taken from Machine and built with its
 * no-argument constructor.
 */
package com.mirefen.sport.upload;

import com.mirefen.sport.bean.Machine;

public final class UploaderFactory {

    public static String getFullUploaderClassName(String platform) {
        return "com.mirefen.sport.upload." + Machine.getInstance().platformEnName + "Uploader";
    }

    public static IUpload getUploader(String platform) {
        String className = getFullUploaderClassName(platform);
        return getUploaderByClassFullName(className);
    }

    /**
     * 通过全名获取上传类
     *
     * @param fullClassName
     * @return
     */
    public static IUpload getUploaderByClassFullName(String fullClassName) {
        try {
            // A missing class, a class that is not an IUpload, or one without a usable no-argument
            // constructor all end in the catch, and a NoneUploader is returned instead.
            Class<?> cla = Class.forName(fullClassName);
            return (IUpload) cla.newInstance();
        } catch (Exception e) {
        }
        return new NoneUploader();
    }


    /**
     *
     * @param platformEnName 平台英文名
     * @return
     */
    public static Class getUploadResponseClass(String platformEnName) {

        // E.g. "LePao" gives com.mirefen.sport.bean.lepao.LePaoUploadResponse; a missing class
        // yields null.
        String fullClassName = String.format("%s.%s.%s", "com.mirefen.sport.bean", platformEnName.toLowerCase(), platformEnName + "UploadResponse");
        try {
            return Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
