package com.soltavio.commerce.gateway.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A terminal's settings, read from the resource folder: &lt;alias&gt;.properties
 * (id, password, passwordhash, webaddress, port, context) and, when one is
 * named, the transaction map file beside it. Nothing is encrypted.
 */
public class SecureResource {
    private String termAlias;
    private String resourcePath;
    private String xmlFile;
    private Properties settings = new Properties();
    private String xmlMap = null;
    private String error = "";

    /**
     * @param xmlFile -- the map's file name, or null when no map is needed.
     * @param tempDir -- not used: nothing is unpacked.
     */
    public SecureResource(String termAlias, String resourcePath, String xmlFile, String tempDir){
        this.termAlias = termAlias;
        this.resourcePath = resourcePath;
        this.xmlFile = xmlFile;
    }

    /**
     * @return false when the alias file or the map is missing or unreadable; getError() tells why.
     */
    public boolean getSecureSettings(){
        File aliasFile = new File(resourcePath, termAlias + ".properties");
        try{
            InputStream in = new FileInputStream(aliasFile);
            try{
                settings.load(in);
            }finally{
                in.close();
            }
            if(xmlFile != null){
                xmlMap = new String(Files.readAllBytes(new File(resourcePath, xmlFile).toPath()), "UTF-8");
            }
            return true;
        }catch(IOException e){
            error = "Cannot read the terminal resource: " + e;
            return false;
        }
    }

    public String getError(){
        return error;
    }

    public String getTermID(){
        return settings.getProperty("id");
    }

    public String getPassword(){
        return settings.getProperty("password");
    }

    public String getPasswordHash(){
        return settings.getProperty("passwordhash");
    }

    public String getWebAddress(){
        return settings.getProperty("webaddress", "");
    }

    public String getPort(){
        return settings.getProperty("port", "");
    }

    public String getContext(){
        return settings.getProperty("context", "");
    }

    public String getXMLMap(){
        return xmlMap;
    }
}
