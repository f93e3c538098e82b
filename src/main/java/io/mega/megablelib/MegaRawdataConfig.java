/*
 * Holds the settings for where raw data goes: whether it is written to a file, whether it is sent
 * to a server, and the file name, server ip and port to use. The fields are public and also
 * reachable through getters and setters, so any value can change after construction.
 */
package io.mega.megablelib;

public class MegaRawdataConfig {
    public boolean fileEnable;       //是否保存到文件
    public boolean serverEnable;     //是否保存到服务器
    public String filename;        //保存的文件名
    public String ip;              //rawdata服务器ip
    public int port;               //rawdata服务器端口

    /**
     * Leaves filename null, so a file name has to be supplied later through setFilename or the
     * five-argument constructor.
     */
    public MegaRawdataConfig(boolean fileEnable, boolean serverEnable, String ip, int port) {
        this.fileEnable = fileEnable;
        this.serverEnable = serverEnable;
        this.ip = ip;
        this.port = port;
    }

    public MegaRawdataConfig(boolean fileEnable, String filename, boolean serverEnable, String ip, int port) {
        // Delegates the four shared fields to the other constructor and then sets only the file
        // name.
        this(fileEnable, serverEnable, ip, port);

        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isFileEnable() {
        return fileEnable;
    }

    public boolean isServerEnable() {
        return serverEnable;
    }


    public void setFileEnable(boolean fileEnable) {
        this.fileEnable = fileEnable;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServerEnable(boolean serverEnable) {
        this.serverEnable = serverEnable;
    }

}
