package com.belrazo.mepsdk.data;

/**
 * What a left message created: the board it went to and the sequence of its todo. Handed to the
 * host's leave-message listener.
 */
public class LeaveMessageData {

    private final String boardId;
    private final String todoSequence;

    public LeaveMessageData(String boardId, String todoSequence) {
        this.boardId = boardId;
        this.todoSequence = todoSequence;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getTodoSequence() {
        return todoSequence;
    }

    @Override
    public String toString() {
        return "LeaveMessageData{boardId=" + boardId + ", todoSequence=" + todoSequence + "}";
    }
}
