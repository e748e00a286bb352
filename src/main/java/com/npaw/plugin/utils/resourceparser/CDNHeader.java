package com.npaw.plugin.utils.resourceparser;

/*
This class holds a reference to one CDN's header.
It includes :
-headerType: type of info this headers has
-headerName
-pattern: regex to match the header
 */
public class CDNHeader {
    /**
     * kHeaderHostAndType reads the host from group 1 and the type from group 2, and
     * kHeaderTypeAndHost reads them the other way round. kHeaderHost and kHeaderType read group 1
     * only.
     */
    public enum HeaderType {
        kHeaderHost,
        kHeaderType,
        kHeaderHostAndType,
        kHeaderTypeAndHost
    };

    private CDNHeader.HeaderType headerType;
    private String headerName;
    private String pattern;

    public CDNHeader(CDNHeader.HeaderType headerType, String headerName, String pattern){
        setHeaderType(headerType);
        setHeaderName(headerName);
        setPattern(pattern);
    }

    public CDNHeader.HeaderType getHeaderType() {
        return headerType;
    }

    public void setHeaderType(CDNHeader.HeaderType headerType) {
        this.headerType = headerType;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getHeaderName(){
        return headerName;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
