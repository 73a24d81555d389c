-- Stand-in for the target database server, which can't be had: what that server has and
-- PostgreSQL lacks, as far as the driver and the test programs use it. Loaded by kbserver at
-- each start, so it can be loaded again on a cluster made before.

-- types the test programs' tables use, each a domain over the nearest PostgreSQL type;
-- large-object columns (blob, clob) hold the object's id
do $$
declare d text[];
begin
  foreach d slice 1 in array array[['blob', 'oid'], ['clob', 'oid'], ['set', 'text'], ['smgr', 'text'],
      ['abstime', 'timestamptz(0)'], ['reltime', 'interval'], ['tinterval', 'tstzrange'],
      ['tinyint', 'int2'], ['double', 'float8'], ['unknown', 'text']] loop
    begin
      execute format('create domain %I as %s', d[1], d[2]);
    exception when duplicate_object then null;
    end;
  end loop;
  -- PostgreSQL's own unknown is a pseudo-type no column can have: the database's search_path
  -- finds the domain of that name before pg_catalog's
  execute format('alter database %I set search_path = "$user", public, pg_catalog', current_database());
end $$;

-- the qualifier of an interval typmod, e.g. 'YEAR', 'DAY TO SECOND'; null when it has none.
-- range = (typmod >> 16) & 0x7FFF, one bit per field: MONTH 1, YEAR 2, DAY 3, HOUR 10, MINUTE 11, SECOND 12
create or replace function sys_interval_type(typmod integer) returns text language sql immutable strict as $$
  select case when cardinality(a) = 1 then a[1] else a[1] || ' TO ' || a[cardinality(a)] end
  from (select array_agg(f order by n) a
        from (values (1, 'YEAR', 2), (2, 'MONTH', 1), (3, 'DAY', 3),
                     (4, 'HOUR', 10), (5, 'MINUTE', 11), (6, 'SECOND', 12)) v(n, f, b)
        where typmod >= 0 and (typmod >> 16) & 32767 <> 32767
          and (typmod >> (16 + b)) & 1 = 1) s
$$;
