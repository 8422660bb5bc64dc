/*
 * A checked exception that carries only a user-facing message and no cause.
 */
package com.calvario.yyt.exception;

/**
 * 病历等数据解析失败，message为给用户看的提示。
 */
public class MedicalRecException extends Exception {

    public MedicalRecException(String message) {
        super(message);
    }
}
