package com.prirezo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ThreadQueueTest {

    @Test
    void requestsWithTheSameMatchValueRunOneAtATimeInOrder() throws Exception {
        Map<String, AtomicInteger> running = new ConcurrentHashMap<>();
        Map<String, List<Integer>> order = new ConcurrentHashMap<>();
        AtomicInteger overlaps = new AtomicInteger();
        ThreadQueue queue = new ThreadQueue();
        queue.startOrChangeServers(4);
        for (int i = 0; i < 24; i++) {
            int number = i;
            String account = "account" + (i % 3);
            ThreadQueueRequest request = new ThreadQueueRequest() {
                @Override
                public void process(ThreadQueueServer server) {
                    if (running.computeIfAbsent(account, k -> new AtomicInteger()).incrementAndGet() > 1)
                        overlaps.incrementAndGet();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    order.computeIfAbsent(account, k -> Collections.synchronizedList(new ArrayList<>())).add(number);
                    running.get(account).decrementAndGet();
                }
            };
            request.setConcurrencyMatchValue(account);
            queue.enqueue(request);
        }
        queue.waitUntilComplete();
        queue.stopServers();
        assertEquals(0, overlaps.get());
        for (int a = 0; a < 3; a++) {
            List<Integer> expected = new ArrayList<>();
            for (int i = a; i < 24; i += 3)
                expected.add(i);
            assertEquals(expected, order.get("account" + a));
        }
        // with its servers stopped the queue takes no request
        assertThrows(ScriptException.class, () -> queue.enqueue(new ThreadQueueRequest() {
            @Override
            public void process(ThreadQueueServer server) {
            }
        }));
    }

    @Test
    void enqueueNeedsARunningServer() {
        ThreadQueueRequest request = new ThreadQueueRequest() {
            @Override
            public void process(ThreadQueueServer server) {
            }
        };
        assertEquals("ThreadQueue enqueue requires startOrChangeServers",
                assertThrows(ScriptException.class, () -> new ThreadQueue().enqueue(request)).getMessage());
    }

    @Test
    void taskManagerOutputsOnlyTasksThatAskedForItOneAtATime() {
        List<Integer> outputs = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger outputting = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        new TaskManager(null) {
            int next = 0;

            @Override
            public Task nextTask() {
                if (next == 10)
                    return null;
                int number = next++;
                return new Task() {
                    @Override
                    public void perform() {
                        setOutputEnabled(number % 2 == 0);
                    }

                    @Override
                    public void output() throws Exception {
                        if (outputting.incrementAndGet() > 1)
                            overlaps.incrementAndGet();
                        Thread.sleep(2);
                        outputs.add(number);
                        outputting.decrementAndGet();
                    }
                };
            }
        }.run();
        assertEquals(0, overlaps.get());
        assertEquals(List.of(0, 2, 4, 6, 8), outputs.stream().sorted().toList());
    }

    @Test
    void taskManagerPerformsATaskWhoseOutputWasEnabledBeforeDispatch() {
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        new TaskManager(null) {
            boolean given = false;

            @Override
            public Task nextTask() {
                if (given)
                    return null;
                given = true;
                Task task = new Task() {
                    @Override
                    public void perform() {
                        steps.add("perform");
                    }

                    @Override
                    public void output() {
                        steps.add("output");
                    }
                };
                task.setOutputEnabled(true);
                return task;
            }
        }.run();
        assertEquals(List.of("perform", "output"), steps);
    }
}
