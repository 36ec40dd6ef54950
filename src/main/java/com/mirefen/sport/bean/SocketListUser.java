/*
 * Wrapper holding a list of SocketUser records in students.
 */
package com.mirefen.sport.bean;

import java.util.List;

public class SocketListUser {
    public List<SocketUser> students;
}
