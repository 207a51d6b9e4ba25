package com.prirezo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Script runs once per JVM and exits on abort, so each run is a child java process. */
class ScriptTest {

    @TempDir
    static Path dir;

    private static Path examples;

    /** Exit status and standard error of one child run. */
    private record Run(int exit, String stderr) {
    }

    private static Run java(String stdin, List<String> jvmOptions, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path")));
        command.addAll(jvmOptions);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new Run(process.exitValue(), stderr);
    }

    private static Run script(String stdin, List<String> jvmOptions, String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of("-jdbcDriver=org.apache.derby.jdbc.EmbeddedDriver", "-jdbcURLPrefix=jdbc:derby:" + dir,
                "-database=CORE", "-userHome=" + dir, "-resultPathName=" + dir.resolve("result.xml")));
        all.addAll(Arrays.asList(args));
        return java(stdin, jvmOptions, Script.class.getName(), all.toArray(new String[0]));
    }

    @BeforeAll
    static void makeDatabaseAndCompileExample() throws Exception {
        Run ij = java("", List.of("-Dij.database=jdbc:derby:" + dir.resolve("CORE") + ";create=true"), "org.apache.derby.tools.ij",
                new File("stubs/core-db.sql").getAbsolutePath());
        assertEquals(0, ij.exit, ij.stderr);
        examples = Files.createDirectories(dir.resolve("examples"));
        String classes = new File(Script.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", examples.toString(),
                "examples/PostingDateReport.java"));
    }

    @Test
    void runsAScriptClassFromItsClassPathAndListsItsReport() throws Exception {
        Run run = script("", List.of(), "-javaClass=PostingDateReport", "-javaClassPath=" + examples, "-arg=loans", "-arg=shares",
                "-arg=gl", "-defaultThreadQueueServerCount=3");
        assertEquals(0, run.exit, run.stderr);
        String result = Files.readString(dir.resolve("result.xml"));
        assertTrue(result.contains("<fileName>report_0.txt</fileName>"));
        assertTrue(result.contains("<title>Posting date report</title>"));
        assertTrue(result.contains("<format option=\"txt\"/>"));
        assertTrue(result.contains("<recordCount>3</recordCount>"));
        List<String> lines = Files.readAllLines(dir.resolve("report_0.txt"));
        assertEquals("Posting date 2026-12-01", lines.get(0));
        assertEquals(List.of("Task gl done", "Task loans done", "Task shares done"), lines.subList(1, 4).stream().sorted().toList());
    }

    @Test
    void theTerminateFileEndsTheRun() throws Exception {
        Path terminate = Files.createFile(dir.resolve("terminate"));
        Run run = script("", List.of(), "-javaClass=" + TestScripts.class.getName(), "-javaMethod=sleep", "-terminatePathName=" + terminate);
        assertEquals(1, run.exit);
        assertTrue(run.stderr.contains("Batch termination requested"));
    }

    @Test
    void passwordStdInTakesTheLastPasswordLine() throws Exception {
        List<String> authentication = List.of("-Dderby.connection.requireAuthentication=true", "-Dderby.authentication.provider=BUILTIN",
                "-Dderby.user.batch=second");
        String stdin = "-password=first\nnot a password\n-password=second\n";
        Run run = script(stdin, authentication, "-javaClass=PostingDateReport", "-javaClassPath=" + examples, "-userName=batch",
                "-password=command", "-passwordStdIn");
        assertEquals(0, run.exit, run.stderr);
        run = script("-password=first\n", authentication, "-javaClass=PostingDateReport", "-javaClassPath=" + examples,
                "-userName=batch", "-passwordStdIn");
        assertNotEquals(0, run.exit);
    }

    @Test
    void anUnknownClassOrMethodEndsTheRunWithItsMessage() throws Exception {
        Run run = script("", List.of(), "-javaClass=NoSuchScript");
        assertNotEquals(0, run.exit);
        assertTrue(run.stderr.contains("Java class name of 'NoSuchScript' is not found"), run.stderr);
        run = script("", List.of(), "-javaClass=" + TestScripts.class.getName(), "-javaMethod=missing");
        assertNotEquals(0, run.exit);
        assertTrue(run.stderr.contains("Java method of 'static void missing(com.prirezo.script.Script)' is not found"), run.stderr);
    }

    @Test
    void anAbandonedReportIsDeletedAndLeftOutOfTheResult() throws Exception {
        Path home = Files.createDirectories(dir.resolve("abandon"));
        Run run = script("", List.of(), "-javaClass=" + TestScripts.class.getName(), "-javaMethod=abandon", "-userHome=" + home);
        assertEquals(0, run.exit, run.stderr);
        String result = Files.readString(dir.resolve("result.xml"));
        assertTrue(result.contains("<title>Kept</title>"));
        assertFalse(result.contains("Dropped"));
        assertEquals("k", Files.readString(home.resolve("report_0.txt")));
        assertFalse(Files.exists(home.resolve("report_1.pdf")));
    }
}
