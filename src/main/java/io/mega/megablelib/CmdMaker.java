/*
 * Builds 20-byte command frames: the command in byte 0, zero in byte 1, the last-set statusClient
 * in byte 2.
 */
package io.mega.megablelib;

public class CmdMaker {
    public static byte statusClient;

    public static byte[] buildCommand(byte b)
    {
        byte[] data = new byte[20];
        data[0]= b;
        data[1]=0;
        data[2]=statusClient;
        return data;

    }
    public static void setStatusClient(byte b)
    {
        statusClient=b;
    }
}
