/*
 * A Builder appends flags, option name-value pairs and the output path to one list, in call order.
 * build turns that list into the args array.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import java.util.ArrayList;
import java.util.List;

/**
 * The arguments of one ffmpeg run, in order, without the program name.
 */
public class CmdModel {

    public final String[] args;

    CmdModel(List<String> args) {
        // toArray gives a new array, so Builder calls made after build don't change a command that
        // is already built.
        this.args = args.toArray(new String[0]);
    }

    public static class Builder {

        private final List<String> args = new ArrayList<>();

        public Builder addFlag(String flag) {
            args.add(flag);
            return this;
        }

        public Builder addOption(String name, String value) {
            args.add(name);
            args.add(value);
            return this;
        }

        /**
         * The path is added as a bare argument with nothing to force it last; only the call order
         * decides where it sits.
         */
        public Builder setOutput(String path) {
            args.add(path);
            return this;
        }

        public CmdModel build() {
            return new CmdModel(args);
        }
    }
}
