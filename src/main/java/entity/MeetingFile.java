/*
 * Holds one meeting recording. Its path and index are fixed at construction. The start time and
 * live name are set afterwards and stay null until their setters run.
 */
package entity;

/**
 * 会议录像文件
 */
public class MeetingFile {
    private String path;
    private int index;
    private Long startTime;
    private String liveName;

    public MeetingFile(String path, int index) {
        this.path = path;
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }
}
