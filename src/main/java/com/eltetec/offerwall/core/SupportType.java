/*
 * Three screen kinds whose constant names are lowercase, so name() and valueOf use non, contact
 * and history exactly as written.
 */
package com.eltetec.offerwall.core;

/**
 * 화면 유형 상수(없음/문의/내역).
 */
    public enum SupportType {
        non, contact, history
    }
